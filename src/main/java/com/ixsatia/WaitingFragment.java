/*
 * Supplies a fragment whose view is the multiplayer layout, inflated fresh each time the view is
 * created.
 */
package com.ixsatia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class WaitingFragment extends Fragment{
	
	ViewGroup row;

	public static WaitingFragment newInstance(Context context){
		return new WaitingFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater view_inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		row = (ViewGroup) view_inflater.inflate(R.layout.multiplayer, container, false);
		return row;
	}
	
	
}
