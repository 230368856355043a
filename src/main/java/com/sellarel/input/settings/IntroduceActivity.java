/*
 * Shows a swipeable introduction of picture pages with a row of dots marking the current page. On
 * first display it clears the show_introduce flag both in InputSettings and in SharedPreferences.
 * onCreate wires the pager to an adapter and to this listener, and the dots to a click listener.
 * onPageSelected moves the blue highlight between dots.
 */
package com.sellarel.input.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellarel.input.R;

public class IntroduceActivity extends Activity implements ViewPager.OnPageChangeListener{
	/**
	 * The page bounds in showPage come from this array, while the dot count comes from the
	 * layout's children.
	 */
	static final int introImages[] = {R.drawable.intro1, R.drawable.intro2, R.drawable.intro3};
	ViewPager viewPager;
	View.OnClickListener navClickListener;
	private View.OnClickListener dotClickListener;
	private int currentPage = 0;
	private ImageView[] dots;

	// switches the pager to the given page if it is a valid intro page
	static void showPage(IntroduceActivity activity, int page){
		if(page >= 0 && page < introImages.length){
			activity.viewPager.setCurrentItem(page);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce);
		if(InputSettings.showIntroduce){
			InputSettings.showIntroduce = false;
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);			
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if(editor != null){
				editor.putBoolean("show_introduce", false);
				editor.commit();
			}
		}
		navClickListener = new IntroNextClickListener(this);
		dotClickListener = new IntroPageClickListener(this);
		viewPager = (ViewPager)findViewById(R.id.intro_view_pager);
		IntroPagerAdapter adapter = new IntroPagerAdapter(this);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		ViewGroup group = (ViewGroup)this.findViewById(R.id.intro_dots);
		int num = group.getChildCount();
		dots = new ImageView[num];
		for(int i=0; i<num; ++i){
			dots[i] = (ImageView)group.getChildAt(i);
			dots[i].setImageResource(R.drawable.dot_white);
			dots[i].setOnClickListener(dotClickListener);
			// The dot's index is kept as its tag, since all dots share one listener object.
			dots[i].setTag(i);
		}
		// Needs at least one dot; page 0 starts highlighted to match currentPage 0.
		dots[0].setImageResource(R.drawable.dot_blue);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}
	@Override
	public void onPageSelected(int position) {
		// Moving from page 0 to page 2 turns dot 2 blue and dot 0 white, and sets currentPage to
		// 2; a position with no matching dot is ignored.
		if(position>=0 && position < dots.length){
			if(currentPage != position){
				dots[position].setImageResource(R.drawable.dot_blue);
				dots[currentPage].setImageResource(R.drawable.dot_white);
				currentPage = position;
			}
		}
	}
}
