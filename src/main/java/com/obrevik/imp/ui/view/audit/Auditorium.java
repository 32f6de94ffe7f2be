/*
 * Parses a text description of sectors and seats into polygon vertices, packs them into direct
 * buffers and draws them with OpenGL ES 1.0 as colored triangles. The constructor and
 * addSeatsToSector share one load path, which builds a fresh AuditoriumData from a copy of the
 * current one and swaps it in only after every buffer is rebuilt. Sectors and seats share one
 * ordered object list, and the vertex buffer, the state color buffer and the id color buffer are
 * all filled in that order, so an object's list index is also its picking id. display draws state
 * colors, displayOnBackBuffer draws id colors, and getObjectForRGB maps a picked color back to its
 * object.
 */
package com.obrevik.imp.ui.view.audit;

import com.obrevik.imp.ui.view.audit.AuditoriumObject.ObjectType;
import com.obrevik.imp.ui.view.audit.AuditoriumObject.State;
import com.obrevik.imp.ui.view.audit.display.IDisplayable;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class Auditorium implements IDisplayable {
    
    /**
     * Prefixes before the colon of each input line that mark a sector record or a seat record.
     */
    static final String SECTOR_STRING = "r";
    static final String SEAT_STRING = "s";
    /**
     * Leading fields of a record before its vertex coordinates: the integer key and the name.
     */
    static final int SECTOR_NON_VERTEX_DATA_COUNT = 2;
    static final int SEAT_NON_VERTEX_DATA_COUNT = 2;
    /**
     * Bytes per vertex in both color buffers, which GL reads as R, G, B, A unsigned bytes.
     */
    static final int RGB_SIZE = 4;
    
    private AuditoriumData data;
    
    /**
     * RGBA colors returned by reference from getObjectColor for free sectors, unavailable objects
     * and basket seats.
     */
    byte[] green = { 0x4c, (byte) 0xa3, 0x00, (byte) 0xff };
    byte[] gray = { 0x50, 0x50, 0x50, (byte) 0xff };
    byte[] orange = { (byte) 0xff, 0x7f, 0x00, (byte) 0xff };

    /**
     * Chooses between per-object state colors and per-object index colors when getColors fills a
     * buffer.
     */
    enum ColorSource {
        ID,
        OBJECT,
    }
    
    /**
     * Loads the initial sectors and seats. A parse failure propagates as an exception and no data
     * is stored.
     */
    public Auditorium(String staticData) throws Exception {
        loadAuditorium(staticData, null);
    }
    
    /**
     * Goes through the same load as the constructor but keeps all previously loaded objects. A key
     * in the new text overwrites an earlier seat with the same key.
     */
    public void addSeatsToSector(String seatsString, int sectorId) throws Exception {
        loadAuditorium(seatsString, sectorId);
    }
    
    @Override
    public void display(GL10 gl) {
        // Vertices are 2D float pairs and colors are four unsigned bytes per vertex. Every three
        // consecutive vertices form one independent triangle.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState (GL10.GL_COLOR_ARRAY);
        
        gl.glFrontFace(GL10.GL_CCW);

        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, data.fVertexBuffer);
        gl.glColorPointer(RGB_SIZE, GL10.GL_UNSIGNED_BYTE, 0, data.colorBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, data.totalVertexCount);
        
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }
    
    @Override
    public void displayOnBackBuffer(GL10 gl) {
        // Draws the same geometry as display, but colors each object by its index, so a pixel read
        // from this pass identifies the object under it.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState (GL10.GL_COLOR_ARRAY);
        
        gl.glFrontFace(GL10.GL_CCW);

        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, data.fVertexBuffer);
        gl.glColorPointer(RGB_SIZE, GL10.GL_UNSIGNED_BYTE, 0, data.colorIdBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, data.totalVertexCount);
        
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    
    }

    /**
     * Decodes the green and blue channels back into an object index, the reverse of getIdColor:
     * green 1 and blue 44 give 1 * 256 + 44 = 300. An index past the end of the object list gives
     * null.
     */
    public AuditoriumObject getObjectForRGB(int[] rgb) {
        int selected = rgb[1] * 256 + rgb[2];
        
        return (selected < data.objects.size()) ? data.objects.get(selected) : null;
    }
    
    public State getSeatState(int id) {
        return data.seats.get(id).getState();
    }
    
    /**
     * Unknown ids are ignored. A known id rebuilds the whole state color buffer, not just this
     * seat's bytes.
     */
    public void setSeatState(int id, State state) {
        AuditoriumObject seat = data.seats.get(id);
        if(seat != null) {
            seat.setState(state);
            data.updateObjectColorBuffer();
        }
    }
    
    /**
     * Applies one state to many seats. r, g and b are indexed in parallel with id, so they must be
     * at least as long as id. The color buffer is rebuilt once after the loop, and only if some id
     * matched.
     */
    public void setSeatState(int[] id, State state, int[] r, int[] g, int[] b) {
        
        boolean seatsChanged = false;
        
        for(int i = 0; i < id.length; i++) {
            AuditoriumObject seat = data.seats.get(id[i]);
            if(seat != null) {
                seat.setState(state);
                seat.setR(r[i]);
                seat.setG(g[i]);
                seat.setB(b[i]);
                seatsChanged = true;
            }
        }
        
        if(seatsChanged) data.updateObjectColorBuffer();
    }
    
    /**
     * Marks a known sector FREE, which getObjectColor draws with the green color. Unknown ids do
     * nothing.
     */
    public void setSectorStateFree(int id) {
        if(data.sectors.get(id) != null) {
            AuditoriumObject sector = data.sectors.get(id);
            sector.setState(State.FREE);
            data.updateObjectColorBuffer();
        }
    }
    
    /**
     * Each line has the form type:key;name;x1;y1;x2;y2..., where type is r or s. Work is done on a
     * copy of the current data, so an unknown type or a parse exception leaves this.data
     * unchanged. A record whose key already exists replaces the earlier object.
     */
    private void loadAuditorium(String dataString, Integer loadedSectorId) throws Exception {
        
        AuditoriumData newData = new AuditoriumData(data);
        // the sector whose seats are being loaded is replaced by those seats
        if(loadedSectorId != null) {
            newData.sectors.remove(loadedSectorId);
        }
        
        BufferedReader br = new BufferedReader(new StringReader(dataString));
        String line;
        while((line = br.readLine()) != null) {
            String[] object = line.split(":");
            String[] components = object[1].split(";");
            
            switch(Auditorium.getAuditObjectTypeFromString(object[0])) {
                case SECTOR:
                    // Everything after the key and name is a coordinate. For example,
                    // r:3;A;0;0;10;0;0;10 gives key 3, name A and six floats, which are three x,y
                    // vertices.
                    float[] vertices = new float[components.length - SECTOR_NON_VERTEX_DATA_COUNT];
                    int key = Integer.parseInt(components[0]);
                    String name = components[1];
                    for(int i = 0; i < vertices.length; i++) {
                        vertices[i] = Float.parseFloat(components[i + SECTOR_NON_VERTEX_DATA_COUNT]);        
                    }
                    
                    newData.sectors.put(key, new AuditoriumObject(key, name, ObjectType.SECTOR, vertices));
                    break;
                case SEAT:
                    vertices = new float[components.length - SEAT_NON_VERTEX_DATA_COUNT];
                    key = Integer.parseInt(components[0]);
                    name = components[1];
                    for(int i = 0; i < vertices.length; i++) {
                        vertices[i] = Float.parseFloat(components[i + SEAT_NON_VERTEX_DATA_COUNT]);        
                    }
                    
                    newData.seats.put(key, new AuditoriumObject(key, name, ObjectType.SEAT, vertices));                    
                    break;
            }
                    
        }
        
        // Order matters here: updateObjects rebuilds the list and the vertex count, which size and
        // fill the color and vertex buffers.
        newData.updateObjects();
        
        newData.updateObjectColorBuffer();
        newData.updateIdColorBuffer();
        
        newData.updateVertexBuffer();
        
        // The new data becomes visible to display and the setters only here, after all its buffers
        // exist.
        this.data = newData;
        
    }
    
    /**
     * Matches the prefix exactly. Anything else, including an empty prefix, throws
     * IllegalArgumentException.
     */
    private static ObjectType getAuditObjectTypeFromString(String object) {
        ObjectType type;
        if(object.equals(SEAT_STRING)) {
            type = ObjectType.SEAT;
        } else if(object.equals(SECTOR_STRING)) {
            type = ObjectType.SECTOR;
        } else {
            throw new IllegalArgumentException();
        }
        return type;
    }

    public AuditoriumData getData() {
        return data;
    }

    /**
     * Holds one generation of loaded objects together with the GL buffers built from them.
     */
    public class AuditoriumData {
        
        /**
         * Seats and sectors are keyed by their record key. objects is their concatenation with
         * sectors first, and it defines drawing order and picking order.
         */
        private Map<Integer, AuditoriumObject> seats;
        private Map<Integer, AuditoriumObject> sectors;
        private List<AuditoriumObject> objects;
        
        /**
         * Number of 2D vertices over all objects. It sizes the vertex array at two floats each and
         * the color arrays at four bytes each.
         */
        private int totalVertexCount;
        
        /**
         * Bounding box of all vertices. With no objects the fields stay at these opposite
         * extremes, so minX exceeds maxX.
         */
        private float minX = Float.MAX_VALUE;
        private float minY = Float.MAX_VALUE;
        private float maxX = -Float.MAX_VALUE;
        private float maxY = -Float.MAX_VALUE;
        
        private FloatBuffer fVertexBuffer;
        private ByteBuffer colorBuffer;
        private ByteBuffer colorIdBuffer;
        
        /**
         * Copies the maps and the list themselves, but the AuditoriumObject instances are shared
         * with the previous data, so state set on an old object carries over. Passing null starts
         * empty.
         */
        public AuditoriumData(AuditoriumData data) {
            if(data != null) {
                this.seats = new HashMap<Integer, AuditoriumObject>(data.seats);
                this.sectors = new HashMap<Integer, AuditoriumObject>(data.sectors);
                this.objects = new ArrayList<AuditoriumObject>(data.objects);
            } else {
                this.seats = new HashMap<Integer, AuditoriumObject>();
                this.sectors = new HashMap<Integer, AuditoriumObject>();
                this.objects = new ArrayList<AuditoriumObject>();
            }
            
            recalcMetrics();
        }
        
        /**
         * Must run after the maps change, because buffers and metrics are computed from this list
         * and not from the maps.
         */
        public void updateObjects() {
            objects.clear();
            objects.addAll(sectors.values());
            objects.addAll(seats.values());
            
            recalcMetrics();
        }
        
        /**
         * Vertices are stored flat as x0,y0,x1,y1..., so vertex i sits at indexes 2i and 2i+1.
         */
        private void recalcMetrics() {
            totalVertexCount = 0;
            
            minX = Float.MAX_VALUE;
            minY = Float.MAX_VALUE;
            maxX = -Float.MAX_VALUE;
            maxY = -Float.MAX_VALUE;
            
            if(objects != null) {
                for(AuditoriumObject o : objects) {
                    totalVertexCount += o.getVertexCount();
                    
                    for(int i = 0; i < o.getVertexCount(); i++) {
                        updateAuditoriumBoundingRect(o.getVertices()[i * 2], o.getVertices()[i * 2 + 1]);
                    }
                }
            }
        }
        
        private void updateAuditoriumBoundingRect(float x, float y) {
            if(x < minX) minX = x;
            if(x > maxX) maxX = x;
            
            if(y < minY) minY = y;
            if(y > maxY) maxY = y;            
        }
        
        /**
         * Rebuilt from scratch into a new direct buffer on each call. Single bytes need no byte
         * order.
         */
        public void updateObjectColorBuffer() {
            byte[] colors = getColors(ColorSource.OBJECT);
            ByteBuffer buffer = ByteBuffer.allocateDirect(colors.length);
            buffer.put(colors);
            buffer.position(0);
            
            this.colorBuffer = buffer;
        }
        
        /**
         * Index colors depend only on list positions, so this buffer needs rebuilding only when
         * the list changes.
         */
        public void updateIdColorBuffer() {
            byte[] colors = getColors(ColorSource.ID);
            ByteBuffer buffer = ByteBuffer.allocateDirect(colors.length);
            buffer.put(colors);
            buffer.position(0);
            
            this.colorIdBuffer = buffer;
        }
        
        /**
         * Copies every object's vertex array into one flat array. totalVertexCount must already
         * match the list's vertex arrays, because it sizes the target array.
         */
        public void updateVertexBuffer() {
            int index = 0;
            float[] vertices_array = new float[totalVertexCount * 2]; 
            
            for(int i = 0; i < objects.size(); i++) {
                for(int j = 0; j < objects.get(i).getVertices().length; j++) {
                    vertices_array[index++] = objects.get(i).getVertices()[j];
                }
            }
            
            // Uses four bytes per float in a direct buffer with native byte order, the layout
            // glVertexPointer reads.
            ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertices_array.length * 4);
            vertexByteBuffer.order(ByteOrder.nativeOrder());
            FloatBuffer buffer = vertexByteBuffer.asFloatBuffer();
            buffer.put(vertices_array);
            buffer.position(0);
            
            this.fVertexBuffer = buffer;
        }

        public float getMinX() {
            return minX;
        }


        public float getMinY() {
            return minY;
        }


        public float getMaxX() {
            return maxX;
        }


        public float getMaxY() {
            return maxY;
        }
        
        /**
         * Each object gets one color repeated for every one of its vertices. Each object writes a
         * multiple of four bytes, so index % 4 equals j % 4 and the running index picks the right
         * channel. For example, an object with 3 vertices writes 12 bytes, R,G,B,A three times.
         */
        private byte[] getColors(ColorSource colorSource) {
            int index = 0;
            byte[] result = new byte[totalVertexCount * 4];
            byte[] rgb;
            
            for(int i = 0; i < objects.size(); i++) {
                
                if(colorSource == ColorSource.ID) {
                    rgb = getIdColor(i);
                } else {
                    rgb = getObjectColor(i);
                }
                
                for(int j = 0; j < objects.get(i).getVertexCount() * 4; j++) {
                    result[index] = rgb[index % 4];
                    index++;
                }
            }
            
            return result;
        }
        
        /**
         * Encodes the list index in green (high byte) and blue (low byte), with red 0 and full
         * alpha. Index 300 gives green 1 and blue 44.
         */
        private byte[] getIdColor(int i) {
            byte[] rgb = new byte[]{ 0x00,
                                    (byte) (i / 256),
                                    (byte) (i % 256), 
                                    (byte) 0xff };
            return rgb;
        }
        
        /**
         * For seats, FREE uses the seat's own r, g, b values cast to bytes, BASKET is orange, and
         * RESERVED and all other states are gray. Sectors are green only when FREE.
         */
        private byte[] getObjectColor(int i) {
            byte[] rgb;

            switch(objects.get(i).getType()) {
                case SECTOR:
                    switch(objects.get(i).getState()) {
                        case FREE:
                            rgb = green;
                            break;
                        default:
                            rgb = gray;
                            break;
                    }
                    break;
                case SEAT:
                    switch(objects.get(i).getState()) {
                        case FREE:
                            rgb = new byte[] {(byte) objects.get(i).getR(),
                                              (byte) objects.get(i).getG(),
                                              (byte) objects.get(i).getB(),
                                              (byte) 0xff};
                            break;
                        case RESERVED:
                            rgb = gray;
                            break;
                        case BASKET:
                            rgb = orange;
                            break;
                        default:
                            rgb = gray;
                            break;
                    }
                    break;
                default:
                    rgb = gray;
                    break;
            }
            
            return rgb;
        }
    }

}
