/*
 * Fragment that shows a loading spinner: it inflates the loading layout, then builds in code three
 * centered layers in its RelativeLayout. These are a translucent white 120dp disc, an orange 105dp
 * circle and a green 80dp circle, and the two circles spin in opposite directions without end.
 * Animation uses getActivity and getResources, so it has to run while the fragment is attached,
 * which holds when onCreateView calls it.
 */
package br.com.raltator.notamil.view.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.raltator.notamil.R;

import util.Utils;

public class Loader extends Fragment {
	RelativeLayout loading;
	ShapeDrawable drawable;
	private View rootView;
	private float scale = 0;
	View greenLine;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.loading, container, false);
		loading = (RelativeLayout) rootView.findViewById(R.id.loading);
		// Must come after loading is looked up, since every view Animation builds is added to it.
		Animation();
		return rootView;
	}
	
	public void Animation(){
		Resources res = getResources();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		drawable = new ShapeDrawable(new OvalShape());
		// The color is ARGB: alpha CC, about 80 percent opaque, over white.
		drawable.getPaint().setColor(Color.parseColor("#CCFFFFFF"));
		// Sizes pass through Utils.dpToPx with this fragment's resources and are cast to int,
		// dropping any fraction.
		drawable.setIntrinsicHeight((int)Utils.dpToPx(res, 120));
		drawable.setIntrinsicWidth((int)Utils.dpToPx(res, 120));
		ImageView iv = new ImageView(getActivity());
		iv.setImageDrawable(drawable);
		iv.setLayoutParams(lp);
		// Added first so it is drawn under both circles; a RelativeLayout draws its children in
		// the order they were added.
		loading.addView(iv);
		
		View redLine = new View(getActivity());
		redLine.setId(R.id.firstLine);
		RelativeLayout.LayoutParams redLayout = new RelativeLayout.LayoutParams((int)Utils.dpToPx(res, 105),(int)Utils.dpToPx(res, 105));
		redLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		redLine.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_orange));
		redLine.setLayoutParams(redLayout);
		loading.addView(redLine);
		
		greenLine = new View(getActivity());
		greenLine.setId(R.id.secondLine);
		RelativeLayout.LayoutParams greenLayout = new RelativeLayout.LayoutParams((int)Utils.dpToPx(res, 80),(int)Utils.dpToPx(res, 80));
		greenLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		greenLine.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_green));
		greenLine.setLayoutParams(greenLayout);
		loading.addView(greenLine);
		
		final Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		// An infinite repeat count set here overrides any count the animation resource gives, so
		// each circle turns until its view goes away.
		rotation.setRepeatCount(Animation.INFINITE);
		redLine.startAnimation(rotation);
		
		final Animation rotationInverse = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_inverse);
		rotationInverse.setRepeatCount(Animation.INFINITE);
		greenLine.startAnimation(rotationInverse);
		AnimationUtils.loadAnimation(getActivity(), R.anim.animation);
	}
}
