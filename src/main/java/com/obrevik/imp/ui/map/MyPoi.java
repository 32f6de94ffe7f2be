/*
 * Point of interest for the io.nlopez clusterer library, carrying a name, a position taken as
 * given and a description, all set once in the constructor.
 */
package com.obrevik.imp.ui.map;

import com.google.android.gms.maps.model.LatLng;

import io.nlopez.clusterer.Clusterable;

public class MyPoi implements Clusterable {
	private LatLng position;
	private String name;
	private String description;

	public MyPoi(String name, LatLng latLng, String desc) {
		this.name = name;
		this.position = latLng;
		this.description = desc;
	}
	
	public String getName() {
		return this.name;
	}

	@Override
	public LatLng getPosition() {
		return position;
	}

	public String getDescription() {
		return description;
	}
}
