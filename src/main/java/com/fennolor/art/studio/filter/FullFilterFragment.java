/*
 * Shows a full-size preview next to a filter editor that runs as a child fragment, and routes this
 * screen's button clicks to that editor. onCreateView inflates the layout and creates or reuses
 * the child under the tag "MY_FRAGMENT". The child gets a bitmap callback that displays each
 * filtered result and stores it in currentBitmap, and a value listener that sets filterApplied and
 * the title. setPreviewBitmap feeds a source bitmap and optional EffectParams to the child.
 * myClickHandler either confirms or cancels a pending adjustment or, when none is pending, ends
 * the screen through the FilterApplyCallback, so setCallback must be called before those buttons
 * are used.
 */
package com.fennolor.art.studio.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fennolor.art.studio.navigation.EffectParams;

import cas2.wild.animal.photo.editor.R;

public class FullFilterFragment extends Fragment{
	Context context;
	/**
	 * bitmap is the source last passed to setPreviewBitmap. currentBitmap is the latest filtered
	 * result from the child and stays null until the child reports one, which apply treats as
	 * having nothing to hand over.
	 */
	Bitmap bitmap, currentBitmap;
	FilterFragment filterFragment;
	FilterApplyCallback callback;
	Activity activity;
	ImageView imageView;
	private TextView titleText;
	View applyHeader;
	/**
	 * Set when the child reports a value change and cleared after a confirm or cancel. It decides
	 * whether the apply and cancel buttons act on the pending adjustment or end the whole screen.
	 */
	private boolean filterApplied;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		// The view exists by now because onCreateView runs before this, so a bitmap set before the
		// view was created is shown here.
		imageView.setImageBitmap(bitmap);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
		this.activity = getActivity();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// No state is saved for this screen.
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_full_filter, container, false);
		imageView = (ImageView)view.findViewById(R.id.imageView1);	
		applyHeader = view.findViewById(R.id.full_fragment_apply_filter_header);
		titleText = (TextView)view.findViewById(R.id.txt_fragment_effect_title);
		
		showFilterFragment(false);
		return view;
	}
	
	void showFilterFragment(boolean skipLimit){		
		// This guard makes the setup run once per instance. Later calls, including ones with a
		// different skipLimit, change nothing once filterFragment is set.
		if (filterFragment == null) {
			// The child manager can already hold a child under this tag, and reusing it avoids
			// adding a second one.
			filterFragment = (FilterFragment) getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");			
			if(filterFragment == null){
				filterFragment = new FilterFragment();
				filterFragment.setNavVisible(false);
				filterFragment.setSkipLimit(skipLimit);
				// The child receives this fragment's own arguments.
				filterFragment.setArguments(getArguments());
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();

				ft.add(R.id.fragment_container, filterFragment, "MY_FRAGMENT");
	
				ft.commit();
			}else{
				filterFragment.setSkipLimit(skipLimit);
			}

			// This runs for both a new child and one found by tag, so a child found hidden is
			// shown again.
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.show(filterFragment);
			ft.commit();
			// The listeners are attached whether the child was new or found by tag, so its
			// previews and value changes reach this instance's views.
			filterFragment.setBitmapCallback(new PreviewBitmapUpdater());
			filterFragment.setChangeListener(new FilterValueListener() {

				@Override
				public void onValueChanged(int filterValue) {
					filterApplied = true;
					titleText.setText(filterFragment.getLabel(filterValue));
				}
			});
			filterFragment.setSelectionListener(new NoOpFilterListener());
		}
	}	
	
	/**
	 * Asks the visible child to handle a back press and returns its answer, showing the apply
	 * header when that answer is true. Returns false if the child is missing or not visible.
	 */
	public boolean hasPendingFilter() {
		boolean hasPending = false;
		if(filterFragment != null && filterFragment.isVisible()){
			hasPending = filterFragment.handleBackPress();
		}
		
		if(hasPending){
			applyHeader.setVisibility(View.VISIBLE);
		}
		
		return hasPending;
	}
	
	public void setPreviewBitmap(Bitmap inputBitmap, EffectParams params){
		this.bitmap = inputBitmap;
		if(imageView != null){
			imageView.setImageBitmap(bitmap);
		}
		if(filterFragment != null){
			// If the incoming filter index equals the child's current one, setBitmap is used;
			// otherwise, including when either params is null, replaceBitmap is used. For example,
			// indexes 3 and 3 take setBitmap, and 3 and 5 take replaceBitmap.
			if(params != null && filterFragment.params != null && params.getFilterIndex() == filterFragment.params.filterIndex){
				filterFragment.setBitmap(bitmap);
			}else{
				filterFragment.replaceBitmap(bitmap);
			}
			
			if(params != null){
				filterFragment.applyParams(params);
			}
		}
	}
	
	public void setCallback(FilterApplyCallback callback){
		this.callback = callback;
	}
	
	public void myClickHandler(View target) {    
	  if(target.getId() == R.id.button_apply_filter){    	  
		  // With an adjustment pending, apply confirms it in the child and restores the default
		  // title. The screen stays open.
		  if(filterApplied){
			  titleText.setText(getString(R.string.fragment_effect_filter_title));
			  filterFragment.confirmEdit();
			  filterApplied = false;
		  }else{
			// If no filtered bitmap was ever produced, apply behaves like cancel.
			if(currentBitmap == null){
				filterFragment.resetAll();
				callback.onCancel();
				return;
			}
	    	  // The EffectParams is built from the child's params before resetAll is called.
	    	  EffectParams params = new EffectParams(filterFragment.params);	
	          filterFragment.resetAll();
	
	          callback.onApply(currentBitmap, params);
		  }
      
      } else if(target.getId() == R.id.button_lib_cancel){
    	  if(filterApplied){
    		  titleText.setText(getString(R.string.fragment_effect_filter_title));
    		  filterFragment.cancelEdit();
    		  filterApplied = false;
    	  }else{
    		  filterFragment.resetAll();
        	  callback.onCancel();
    	  }        
      }else{
    	  if(applyHeader == null){
    		  // The header may still be null when a click arrives before onCreateView assigned it,
    		  // so it is looked up in the fragment's view.
    		  applyHeader = getView().findViewById(R.id.full_fragment_apply_filter_header);
    	  }
    	  
    	  int id = target.getId();
    	  // Reset also shows the apply header. Every id, reset included, is then forwarded to the
    	  // child unchanged.
    	  if(id == R.id.button_filter_reset){
    		  applyHeader.setVisibility(View.VISIBLE);
    	  }
      	
          filterFragment.onButtonClick(id);
      }
	}
	
	/**
	 * Displays each filtered bitmap from the child and keeps it in currentBitmap, which is the
	 * bitmap apply passes to onApply.
	 */
	class PreviewBitmapUpdater implements FilterFragment.BitmapCallback{

		@Override
		public void onBitmapReady(Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
			currentBitmap = bitmap;
		}
		
	}
	
	/**
	 * Has no methods and is passed to setSelectionListener, so selection events reach a non-null
	 * listener that does nothing.
	 */
	class NoOpFilterListener implements FilterEventListener{
		
	}
	
	public interface FilterEventListener{
		
	}
	
	public interface FilterValueListener{
		void onValueChanged(int filterValue);
	}
	
	public interface FilterApplyCallback{
		void onApply(Bitmap bitmap, EffectParams params);
		void onCancel();
	}
}
