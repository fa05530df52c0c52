/*
 * Draws a floating joystick from a core image, an outer ring, four arrows and four diagonal ring
 * segments, and turns a tracked finger into an X/Y vector in -1..1. UpdateView must run first,
 * because it looks up and scales the child images. SetCenter places the view on a touch, and
 * touchesBegan or SetTouchToTrack claim that touch. touchesMoved then drags the core inside the
 * ring and lights a direction, and touchesEnded hides everything. updateJoystickVector derives the
 * vector from the core image's margins.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvetro.rev.R;

import java.util.ArrayList;

public class REV2Joystick extends REVJoystick {

	private Context context;
	/**
	 * These stay null until UpdateView looks them up, so UpdateView has to run before any touch
	 * handling.
	 */
	private ImageView baseRing, arrow0, arrow90, arrow180, arrow270, ring45, ring135, ring225, ring315;
	private Handler handler;
	
	public REV2Joystick(Context context) {
		super(context);
		init(context);
	}
	
	public REV2Joystick(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public REV2Joystick(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void init(Context context) {
		this.context = context;
		// -1 marks the radius as not yet measured; SetCenter and getFrameRadius fill it from half
		// the view width on first use.
		this.frameRadius = -1;
		this.handler = new Handler();
	}
	
	/**
	 * Multiplies the current layout size rather than a base size, so repeated calls compound: a
	 * 200px width scaled by 1.5 twice becomes 450. The parent must use RelativeLayout params.
	 */
	public void setScale(float scaleX, float scaleY){
		scale_x = scaleX;
		scale_y = scaleY;
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		
		params.width 	= (int)(params.width*scaleX);
		params.height 	= (int)(params.height*scaleY);
		
	}

	/**
	 * Zeroes the vector, then scales this view and every child image by Settings.scaleRatio, so
	 * calling it twice scales twice. Finally it hides the arrows, segments and core until a touch
	 * arrives.
	 */
	public void UpdateView(){
		this.joystickVectorX = 0.0f;
		this.joystickVectorY = 0.0f;
		
		coreRing = (ImageView) findViewById(R.id.joystick2CoreRing);
		baseRing = (ImageView) findViewById(R.id.joystick2OuterRing);
		arrow0 = (ImageView) findViewById(R.id.joystick2Arrow0);
		arrow90 = (ImageView) findViewById(R.id.joystick2Arrow90);
		arrow180 = (ImageView) findViewById(R.id.joystick2Arrow180);
		arrow270 = (ImageView) findViewById(R.id.joystick2Arrow270);
		ring45 = (ImageView) findViewById(R.id.joystick2Ring45);
		ring135 = (ImageView) findViewById(R.id.joystick2Ring135);
		ring225 = (ImageView) findViewById(R.id.joystick2Ring225);
		ring315 = (ImageView) findViewById(R.id.joystick2Ring315);
		
		ArrayList<ImageView> scaleImage = new ArrayList<ImageView>();
		scaleImage.add(coreRing);
		scaleImage.add(baseRing);
		scaleImage.add(arrow0);
		scaleImage.add(arrow90);
		scaleImage.add(arrow180);
		scaleImage.add(arrow270);
		scaleImage.add(ring45);
		scaleImage.add(ring135);
		scaleImage.add(ring225);
		scaleImage.add(ring315);
		
		setScale(1.0f*Settings.scaleRatio, 1.0f*Settings.scaleRatio);
		
		for(ImageView image:scaleImage){
			// The children sit in a FrameLayout and are multiplied by the scale stored just above;
			// with scaleRatio 1.5 a 120px arrow becomes 180px.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
			
			params.width 	= (int)(params.width*scale_x);
			params.height 	= (int)(params.height*scale_y);
			
			image.setLayoutParams(params);
		}
		
		
		
		arrow0.setVisibility(View.INVISIBLE);
		arrow90.setVisibility(View.INVISIBLE);
		arrow180.setVisibility(View.INVISIBLE);
		arrow270.setVisibility(View.INVISIBLE);
		
		ring45.setVisibility(View.INVISIBLE);
		ring135.setVisibility(View.INVISIBLE);
		ring225.setVisibility(View.INVISIBLE);
		ring315.setVisibility(View.INVISIBLE);
		coreRing.setVisibility(View.INVISIBLE);
		
	}
	
	public float getJoystickVectorX(){
		return joystickVectorX;
	}
	
	public float getJoystickVectorY(){
		return joystickVectorY;
	}
	
	/**
	 * Recomputes the vector from wherever the core currently sits. It does not recentre the core,
	 * so the result is zero only if the core is already centred.
	 */
	public void reset(){
		touchToTrack = null;
		updateJoystickVector();
	}
	
	/**
	 * The core's margins hold its offset from ptCenter plus frameRadius (see touchesMoved), so
	 * subtracting frameRadius gives the drag distance. With frameRadius 100, leftMargin 150 and
	 * topMargin 40 give x = 0.5 and y = 0.6; y is inverted so that up is positive.
	 */
	public void updateJoystickVector(){

		FrameLayout.LayoutParams coreLayoutParams = (FrameLayout.LayoutParams) coreRing.getLayoutParams();
		Point _coreCenter = new Point();
		_coreCenter.x = (coreLayoutParams.leftMargin);
		_coreCenter.y = (coreLayoutParams.topMargin) ;
		
		float xx = (_coreCenter.x - frameRadius)/frameRadius;
		float yy = (frameRadius - (_coreCenter.y )) / frameRadius;
		
		// Each axis is clamped separately, so a full diagonal drag reports (1, 1) rather than a
		// unit-length vector.
		joystickVectorX = Math.max(-1, Math.min(1, xx));
		joystickVectorY = Math.max(-1, Math.min(1, yy));	
	}
	
	public boolean IsTouchToTrack(){
		return touchToTrack != null;
	}
	
	public boolean IsTouchToTrack(MotionEvent event){
		return touchToTrack ==  event ;
	}
	public boolean IsTouchToTrack(MotionEvent event, int id){
		return touchToTrack == event && this.id == id;
	}
	/**
	 * Sets the pointer id that touchesMoved and touchesEnded match against. Passing null and -1
	 * together also zeroes the vector.
	 */
	public void SetTouchToTrack(MotionEvent event, int id){
		touchToTrack = event;
		this.id = id;
		if(touchToTrack == null && this.id == -1){
			this.joystickVectorX = 0.0f;
			this.joystickVectorY = 0.0f;
		}
	}
	
	/**
	 * Offsets the margins by the radius so the view's centre lands on pt; for example pt (300,
	 * 500) with radius 100 gives margins 200 and 400. If this runs before layout, getWidth() is 0
	 * and a radius of 0 is cached.
	 */
	public void SetCenter(Point pt){
		if(frameRadius == -1)
			frameRadius = getWidth()/2;
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		
		params.setMargins(pt.x - (int)frameRadius, pt.y - (int)frameRadius, 0, 0);
		
		ptCenter = pt;
		setLayoutParams(params);
		
	}
	
	
	public float getFrameRadius(){
		if(frameRadius == -1)
			frameRadius = getWidth()/2;
			
		return frameRadius;
	}
	
	/**
	 * Claims a touch only when none is tracked and the pointer at the action index lies inside the
	 * view's global visible rectangle, then shows the core. It sets touchToTrack but not id, so
	 * touchesMoved stays inactive until SetTouchToTrack supplies the pointer id.
	 */
	public boolean touchesBegan(MotionEvent event){
		if(touchToTrack == null){
			Rect hitRect = new Rect();
			getGlobalVisibleRect(hitRect);
			 
			if(hitRect.contains((int)event.getX(event.getActionIndex()), (int)event.getY(event.getActionIndex()))){
				
				touchToTrack = event;
				coreRing.setVisibility(View.VISIBLE);
			return true;
			}
		}
		return false;
	}
	
	public boolean touchesMoved(MotionEvent event, int index){
		if(event != null) {
			if(touchToTrack == event  && this.id == event.getPointerId(index))
			{
				Point moveTo = new Point();
				if(event != null && coreRing != null){
					moveTo.x = (int) event.getX(index);
					moveTo.y = (int) event.getY(index);
					
					Point vec = new Point();
					vec.x = moveTo.x - ptCenter.x;
					vec.y = moveTo.y - ptCenter.y;
					
					// atan2 receives (x, y) here, so sin(angle) is the x share and cos(angle) is
					// the y share of the drag direction.
					double angle = (float) Math.atan2(vec.x, vec.y);
					
					// The core may travel half the base width minus a quarter of the core width; a
					// 200px base with an 80px core gives 100 - 20 = 80px.
					float max_diff_x = (baseRing.getWidth()/2.0f - coreRing.getWidth()/4.0f);
					float max_diff_y = (baseRing.getHeight()/2.0f - coreRing.getHeight()/4.0f);
					
					
					float min_diff_x = (float)Math.sin(angle) * max_diff_x;
					float min_diff_y = (float)Math.cos(angle) * max_diff_y;
					
					// A finger past the ellipse edge, in the same sign, is pulled back to the
					// edge. Dragging 160px straight right with an 80px limit gives angle pi/2, so
					// x is clamped to 80, while y has a near-zero limit and is left unchanged.
					if( (min_diff_x > 0 && vec.x > min_diff_x )|| (min_diff_x < 0 && vec.x < min_diff_x) )
						moveTo.x = (int ) min_diff_x + ptCenter.x;
					
					if( (min_diff_y > 0 && vec.y > min_diff_y )|| (min_diff_y < 0 && vec.y < min_diff_y ))
						moveTo.y = (int) min_diff_y + ptCenter.y;
					
					
					arrow0.setVisibility(View.INVISIBLE);
					arrow90.setVisibility(View.INVISIBLE);
					arrow180.setVisibility(View.INVISIBLE);
					arrow270.setVisibility(View.INVISIBLE);
					
					ring45.setVisibility(View.INVISIBLE);
					ring135.setVisibility(View.INVISIBLE);
					ring225.setVisibility(View.INVISIBLE);
					ring315.setVisibility(View.INVISIBLE);
					
					// Highlighting is skipped when the touch sits at screen x or y coordinate 0.
					if( moveTo.x != 0 && moveTo.y != 0){
						// The signs come from the vector stored by the previous move, because
						// updateJoystickVector runs only after the core is repositioned below.
						// With components limited to -1, 0 and 1, deg is always a multiple of 45,
						// so each band catches exactly one direction.
						int dx = getJoystickVectorX() > 0.0f ? 1 : (getJoystickVectorX() < 0.0f ? -1 : 0);
						int dy = getJoystickVectorY() > 0.0f ? 1 : (getJoystickVectorY() < 0.0f ? -1 : 0);
						
						Point a = new Point(0, -1);
						Point b = new Point(dx, dy);

						
						float dot = a.x * b.x + a.y * b.y;
						float det = a.x * b.y - a.y * b.x;

						double deg = Math.atan2(det, dot) ;
						
						// dot is -dy and det is dx, so deg = 180 - atan2(dx, -dy) in degrees. Up
						// (0, 1) gives 0, right 90, down 180, left 270 and up-right 45. A zero
						// vector gives atan2(0, 0) = 0, so deg is 180 and the 180 group is lit.
						deg = -deg * 180/Math.PI +180;
						
						if(deg < 22.5 || deg >= 337.5){
							arrow0.setVisibility(View.VISIBLE);
							ring45.setVisibility(View.VISIBLE);
							ring315.setVisibility(View.VISIBLE);
						}else if(deg >= 22.5 && deg < 67.5){
							arrow0.setVisibility(View.VISIBLE);
							arrow90.setVisibility(View.VISIBLE);
							ring45.setVisibility(View.VISIBLE);
							
						}else if(deg >= 67.5 && deg < 112.5){
							arrow90.setVisibility(View.VISIBLE);
							ring45.setVisibility(View.VISIBLE);
							ring135.setVisibility(View.VISIBLE);
							
						}else if(deg >= 112.5 && deg < 157.5){
							arrow90.setVisibility(View.VISIBLE);
							arrow180.setVisibility(View.VISIBLE);
							ring135.setVisibility(View.VISIBLE);
		
						}else if(deg >= 157.5 && deg < 202.5){
							arrow180.setVisibility(View.VISIBLE);
							ring135.setVisibility(View.VISIBLE);
							ring225.setVisibility(View.VISIBLE);
							
						}else if(deg >= 202.5 && deg < 247.5){
							arrow180.setVisibility(View.VISIBLE);
							arrow270.setVisibility(View.VISIBLE);
							ring225.setVisibility(View.VISIBLE);
							
						}else if(deg >= 247.5 && deg < 292.5){
							arrow270.setVisibility(View.VISIBLE);
							ring225.setVisibility(View.VISIBLE);
							ring315.setVisibility(View.VISIBLE);
							
						}else if(deg >= 292.5 && deg < 337.5){
							arrow270.setVisibility(View.VISIBLE);
							arrow0.setVisibility(View.VISIBLE);
							ring315.setVisibility(View.VISIBLE);
							
						}
					}
					
					
					// Writes the offset plus frameRadius into the margins, the form that
					// updateJoystickVector reverses.
					FrameLayout.LayoutParams coreLayoutParams = (FrameLayout.LayoutParams) coreRing.getLayoutParams();
					coreLayoutParams.leftMargin 	= (int) (moveTo.x - ptCenter.x + frameRadius);
					coreLayoutParams.topMargin 		= (int) (moveTo.y - ptCenter.y+ frameRadius);
					coreRing.setLayoutParams(coreLayoutParams);
					coreRing.setVisibility(View.VISIBLE);
					updateJoystickVector();
					
					return true;
				}
				
			}
		}
		return false;
	}
	
	/**
	 * Releases the touch only when both the event object and the pointer id at the action index
	 * match. It leaves the vector as it is; SetTouchToTrack(null, -1) is what zeroes it.
	 */
	public void touchesEnded(MotionEvent event)
	{
		if(touchToTrack != null)
		if(touchToTrack == event && this.id == event.getPointerId(event.getActionIndex()))
		{
			touchToTrack = null;
			
			arrow0.setVisibility(View.INVISIBLE);
			arrow90.setVisibility(View.INVISIBLE);
			arrow180.setVisibility(View.INVISIBLE);
			arrow270.setVisibility(View.INVISIBLE);
			
			ring45.setVisibility(View.INVISIBLE);
			ring135.setVisibility(View.INVISIBLE);
			ring225.setVisibility(View.INVISIBLE);
			ring315.setVisibility(View.INVISIBLE);
			
			coreRing.setVisibility(View.INVISIBLE);
			id = -1;
		}
	}
	
	public void animateIn(){
	}
}
