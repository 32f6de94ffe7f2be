package com.obrevik.imp.ui.view.audit;

/**
 * A sector or a seat of the auditorium map: its key, its name and its triangles, two floats (x, y)
 * for each vertex. A seat also keeps the colour it shows while free.
 */
public class AuditoriumObject {

    public enum ObjectType {
        SECTOR,
        SEAT,
    }

    /**
     * AuditView reports the state by its name, so AuditoriumFragment compares with "BASKET".
     */
    public enum State {
        FREE,
        RESERVED,
        BASKET,
    }

    private int id;
    private String name;
    private ObjectType type;
    private float[] vertices;
    /**
     * An object is not for sale (grey) until the free sectors and seats are marked.
     */
    private State state = State.RESERVED;
    private int r;
    private int g;
    private int b;

    public AuditoriumObject(int id, String name, ObjectType type, float[] vertices) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.vertices = vertices;
    }

    public int getId() {
        return id;
    }

    public ObjectType getType() {
        return type;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public float[] getVertices() {
        return vertices;
    }

    public int getVertexCount() {
        return vertices.length / 2;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getG() {
        return g;
    }

    public void setG(int g) {
        this.g = g;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }
}
