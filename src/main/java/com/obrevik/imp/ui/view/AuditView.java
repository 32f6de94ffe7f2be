/*
 * Wraps an OpenGL surface view that draws an auditorium seat map and turns taps on it into
 * selections. setAuditStaticData has to run first: it builds the Auditorium, makes it the
 * surface's only displayable and fits the projection to the data's x and y bounds. The seat and
 * sector methods then change state on that Auditorium. A tap reaches onClick as an RGB color,
 * which is mapped back to an auditorium object and passed to the selection listener.
 */
package com.obrevik.imp.ui.view;

import android.content.Context;

import com.obrevik.imp.datamodels.audit.SeatModel;
import com.obrevik.imp.ui.view.audit.Auditorium;
import com.obrevik.imp.ui.view.audit.AuditoriumObject;
import com.obrevik.imp.ui.view.audit.SelectionParams;
import com.obrevik.imp.ui.view.audit.display.IDisplayable;
import com.obrevik.imp.ui.view.audit.display.IMP_GLSurfaceView;
import com.obrevik.imp.ui.view.audit.display.IMP_Renderer;

import java.util.ArrayList;
import java.util.List;

public class AuditView implements IMP_Renderer.OnClickListener {
	private IMP_GLSurfaceView glSurfaceView;
	private IAuditViewSelectionListener selectionListener;
	private Auditorium auditorium;
	/**
	 * Both constructors hand this same list instance to the surface view, so the view and this
	 * class share it.
	 */
	private List<IDisplayable> displayableObjects = new ArrayList<IDisplayable>();
	/**
	 * getBasketSeatList returns this same instance, so callers share it and can change it.
	 */
	private List<Integer> basketSeatList = new ArrayList<Integer>();
	
	/**
	 * Clicks are forwarded once setOnSelectListener gives a listener.
	 */
	public AuditView(Context context) {
		glSurfaceView = new IMP_GLSurfaceView(context, displayableObjects);
	}
	
	/**
	 * Registers itself as the surface's click listener at once, unlike the one-argument
	 * constructor.
	 */
	public AuditView(Context context, IAuditViewSelectionListener onSelectListener) {
		glSurfaceView = new IMP_GLSurfaceView(context, displayableObjects);
		this.selectionListener = onSelectListener;
		glSurfaceView.setOnClickListener(this);
	}
	
	public void setOnSelectListener(IAuditViewSelectionListener onSelectListener) {
		this.selectionListener = onSelectListener;
		glSurfaceView.setOnClickListener(this);
	}
	
	public IMP_GLSurfaceView getView() {
		return this.glSurfaceView;
	}
	
	public List<Integer> getBasketSeatList() { return this.basketSeatList; }
	
	/**
	 * Synchronized like addSeatsToSector, so a rebuild and a seat load never run at the same time
	 * on the shared auditorium.
	 */
	public synchronized void setAuditStaticData(String staticData) throws Exception {
		auditorium = new Auditorium(staticData);
		glSurfaceView.clear();
		glSurfaceView.addDisplayableObject(auditorium);
		glSurfaceView.getTransformation().setProjectionMatrix(auditorium.getData().getMinX(), auditorium.getData().getMaxX(), auditorium.getData().getMinY(), auditorium.getData().getMaxY());
	}
	
	/**
	 * Needs setAuditStaticData to have run first; before that, auditorium is null and this throws
	 * NullPointerException. The clear and re-add refresh the surface with the updated auditorium.
	 */
	public synchronized void addSeatsToSector(String seats, int sectorId) throws Exception {
		auditorium.addSeatsToSector(seats, sectorId);
		glSurfaceView.clear();
		glSurfaceView.addDisplayableObject(auditorium);
	}
	
	public String getSeatState(int id) {
		return auditorium.getSeatState(id).toString();
	}
	
	public void putSeatToBasket(int id) {
		auditorium.setSeatState(id, AuditoriumObject.State.BASKET);
	}
	
	public void setSeatFree(int id) {
		auditorium.setSeatState(id, AuditoriumObject.State.FREE);
	}
	
	public void setSeatsFree(List<SeatModel> seats) {
		// Four parallel arrays in which index i of each holds the same seat: seats[0] fills
		// ids[0], red[0], green[0] and blue[0].
		int[] ids = new int[seats.size()];
		int[] red = new int[seats.size()];
		int[] green = new int[seats.size()];
		int[] blue = new int[seats.size()];
		for(int i = 0; i < seats.size(); i++) {
			ids[i] = seats.get(i).Seat_Id;
			red[i] = seats.get(i).ColorR;
			green[i] = seats.get(i).ColorG;
			blue[i] = seats.get(i).ColorB;
		}
		auditorium.setSeatState(ids, AuditoriumObject.State.FREE, red, green, blue);
	}
	
	public void setSectorFree(int id) {
		auditorium.setSectorStateFree(id);
	}
	

			@Override
			public void onClick(int[] rgb) {
				// A tap before setAuditStaticData, or one whose color matches no object, is
				// dropped.
				if(auditorium != null) {
					AuditoriumObject auditoriumObject = auditorium.getObjectForRGB(rgb);
					if(auditoriumObject != null) {
						SelectionParams selectionParams = new SelectionParams(auditoriumObject.getType(), auditoriumObject.getId());
						selectionListener.onAuditObjectSelected(selectionParams, this);
					}
				}
				
				
			}
		
	
	
	
	public interface IAuditViewSelectionListener {
		public void onAuditObjectSelected(SelectionParams selectionParams, AuditView auditView);
	}
}
