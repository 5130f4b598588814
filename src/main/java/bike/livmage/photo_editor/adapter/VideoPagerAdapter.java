/*
 * Supplies ViewPager pages that each play a bundled video in a loop under a title. instantiateItem
 * inflates the page, points its VideoView at a raw resource of this app, starts playback and adds
 * the page to the container. The inflated view itself is the page key, which isViewFromObject
 * matches and destroyItem removes. No pager state is saved or restored.
 */
package bike.livmage.photo_editor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import bike.livmage.photo_editor.R;
import bike.livmage.photo_editor.model.PageItem;

import java.util.List;

public class VideoPagerAdapter extends PagerAdapter {
	private Context context;
	private List<PageItem> items;

	private LayoutInflater inflater;

	public VideoPagerAdapter(Context image_pager, List<PageItem> imageSliderItems) {
		this.context = image_pager;
		items = imageSliderItems;

		inflater = LayoutInflater.from(image_pager);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View imageLayout = inflater.inflate(R.layout.imgsilder_item, view, false);
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),	"fonts/GOTHIC.TTF");

		assert imageLayout != null;
		TextView txtApp = imageLayout.findViewById(R.id.txtString);
		// Restarting on completion keeps playback going, and the prepared listener below also
		// turns on looping.
		final VideoView videoView = imageLayout.findViewById(R.id.videoView);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				videoView.start();
			}
		});

		String vdPath="android.resource://" + context.getPackageName()+ "/" +items.get(position).getImageResId();
		Uri vdUri = Uri.parse(vdPath);
		System.out.println(vdUri);
		videoView.setVideoURI(vdUri);
		videoView.requestFocus();
		videoView.start();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
			}
		});
		txtApp.setText(items.get(position).getTitle());
		txtApp.setTypeface(typeFace);
		// Index 0 puts the page first among the container's children, and the same view is
		// returned as the page key.
		view.addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
