/*
 * Image button that tracks one touch pointer at a time and reports press, release and hold through
 * a delegate. A container feeds it touchesBegan, touchesMoved and touchesEnded. These hit-test
 * against the view's global visible rectangle and move the button between Normal and Highlighted
 * through setButtonState, which swaps in the image registered for that state and notifies the
 * delegate. The tracked event and its pointer id are kept in touchToTrack and id until the
 * matching end.
 */
package com.cyvetro.rev.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Timer;

public class RevButton extends ImageView{

	protected int id;
	protected Timer buttonHoldTimer;
	protected boolean buttonLoaded = false;
	protected BitmapDrawable bgDrawable;
	protected Paint bgPaint;
	/**
	 * Optional listener; every callback checks it for null first.
	 */
	protected REVButtonDelegate delegate = null;
	protected MotionEvent touchToTrack = null;
	/**
	 * Image resource ids keyed by the ordinal of RevButtonState.
	 */
	protected HashMap<Integer, Integer> buttonImages= new HashMap<Integer,Integer>();
	protected RevButtonState buttonState = RevButtonState.Normal;
	/**
	 * When true, a pointer that slides onto the button can grab it in touchesMoved without a fresh
	 * touch-down.
	 */
	protected boolean selectableFromTouchMoved = true;
	
	public interface REVButtonDelegate{
		public abstract void revButtonPressed(RevButton button);
        public abstract void revButtonReleased(RevButton button);
        public abstract void revButtonHold(RevButton button);
        public abstract void revButtonValueChanged(RevButton button);
	}
	
	public enum RevButtonState{
		Normal,
		Highlighted,
	}
	
	public RevButton(Context context) {
        super(context);
        // loadButton is a subclass hook, and the flag keeps it to a single run from whichever
        // constructor is used.
        if(!this.buttonLoaded)
        {
        	loadButton();
        	this.buttonLoaded = true;
        }
    }
    
    public RevButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!this.buttonLoaded)
        {
        	loadButton();
        	this.buttonLoaded = true;
        }
    }
    
    public RevButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!this.buttonLoaded)
        {
        	loadButton();
        	this.buttonLoaded = true;
        }
    }
    
    protected void loadButton(){
		
	}
    
    void buttonHoldTimerCallback()
    {
    	if(this.delegate != null){
    		this.delegate.revButtonHold(this);
    	}
    }

    public void setButtonImage(final int idImage , RevButtonState forState)
    {
    	if(buttonImages == null){
    		buttonImages = new HashMap<Integer,Integer>();
    	}
    	
    	// Registering the Normal image also shows it at once. The change is posted to the UI
    	// thread, so this method may be called from any thread. Images for other states only take
    	// effect on the next state change.
    	buttonImages.put(forState.ordinal(), idImage);
    	
    	if(forState == RevButtonState.Normal){
    		((Activity)getContext()).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setImageResource(idImage);
				}
			});
    	}
    }
    
    public void setButtonState(RevButtonState newButtonState){
    	// Calls that pass the current state do nothing, so delegates get exactly one pressed and
    	// one released callback per transition.
    	if(newButtonState != buttonState){
    		RevButtonState oldState = buttonState;
    		buttonState = newButtonState;
    		int idImage = -1;
    		
    		if(buttonImages != null){
    			if(buttonImages.containsKey(newButtonState.ordinal())){
    				idImage = buttonImages.get(newButtonState.ordinal());
    			}else{
    				idImage = buttonImages.get(RevButtonState.Normal.ordinal());
    			}
    		}
    		
    		if(idImage != -1){
    			setImageResource(idImage);
    		}
    		
    		// Entering Highlighted reports a press, and leaving it reports a release. In both
    		// cases any running hold timer is cancelled and dropped.
    		if(newButtonState == RevButtonState.Highlighted){
    			if(this.delegate != null){
    				this.delegate.revButtonPressed(this);
    			}
    			if(this.buttonHoldTimer != null){
    				this.buttonHoldTimer.cancel();
    				this.buttonHoldTimer = null;
    			}
    		}else if(oldState ==RevButtonState.Highlighted){
    			if(this.delegate !=null){
    				this.delegate.revButtonReleased(this);
    			}
    			if(this.buttonHoldTimer != null){
    				this.buttonHoldTimer.cancel();
    				this.buttonHoldTimer = null;
    			}
    		}
    	}
    }
    
    @Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
    
    public boolean touchesBegan(MotionEvent touch){
      	// if the button is not visible, ignore the touch.
      	if(getVisibility() == View.INVISIBLE)return false;
      	
      	//	if this button already has a tracking touch, ignore first.
      	if(this.touchToTrack != null)return false;
      	
      	Rect rect = new Rect();
    	getGlobalVisibleRect(rect);
    	// Only the pointer that triggered this event, found through its action index, is tested.
    	// Its id is stored so that later moves and ends can be matched to it.
    	if(rect.contains((int)touch.getX(touch.getActionIndex()), (int)touch.getY(touch.getActionIndex()))){
    		this.setButtonState(RevButtonState.Highlighted);
    		this.touchToTrack = touch;
    		this.id = this.touchToTrack.getPointerId(this.touchToTrack.getActionIndex());
    		return true;
    	}
    	return false;
    }
    
  public boolean touchesMoved(MotionEvent touch, int index){
	  	// if the button is not visible, ignore the touch.
	  	if(getVisibility() == View.INVISIBLE)return false;
	  	
      	Rect rect = new Rect();
  		getGlobalVisibleRect(rect);
          
  		if(this.touchToTrack == null){
  			if(this.selectableFromTouchMoved && rect.contains((int)touch.getX(index), (int)touch.getY(index))){
  				this.setButtonState(RevButtonState.Highlighted);
  				this.touchToTrack = touch;
  				this.id = this.touchToTrack.getPointerId(index);
  				return true;
  			}
  		}else{
  			// For the tracked pointer, sliding out reverts the button to Normal and fires a
  			// release, while sliding back in re-highlights it. touchToTrack is kept throughout, so
  			// tracking continues until touchesEnded.
  			if(this.id == touch.getPointerId(index)){
  				if(rect.contains((int)touch.getX(index), (int)touch.getY(index))){
  					this.setButtonState(RevButtonState.Highlighted);
  					return true;
  				}else{
  					this.setButtonState(RevButtonState.Normal);
  				}
  			}
  		}
  		return false;
  }
    
    public boolean touchesEnded(MotionEvent touch){
    	// if the button is not visible, ignore the touch.
    	if(getVisibility() == View.INVISIBLE)return false;
    	
    	// Matches first by event object identity and then by pointer id. On success, tracking is
    	// cleared and id is reset to -1.
    	if(this.touchToTrack == touch){
    		if(this.id == touch.getPointerId(touch.getActionIndex())){
    			this.setButtonState(RevButtonState.Normal);
    			this.touchToTrack = null;
    			this.id = -1;
    			return true;
    		}
    	}
    	return false;
    }
  
}
