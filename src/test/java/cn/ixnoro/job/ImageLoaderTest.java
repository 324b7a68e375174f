package cn.ixnoro.job;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ixnoro.job.adapter.InterviewerAdapter;
import cn.ixnoro.job.model.Interviewer;
import jobserver.JobServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	@Before
	public void freshInstall() {
		TestBackend.resetApp();
	}

	@Test
	public void pictureStoredInBackendAppearsInListRow() {
		JobServer backend = TestBackend.get();
		Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		synchronized (backend.store) {
			backend.store.files.put("img/row.png", png.toByteArray());
		}
		Interviewer interviewer = new Interviewer();
		interviewer.mIconUrl = System.getProperty("job.server") + "/files/img/row";
		interviewer.mIconExt = ".png";

		Activity page = Robolectric.buildActivity(PageLoginEntry.class).setup().get();
		InterviewerAdapter adapter = new InterviewerAdapter(page, new Handler());
		adapter.setItems(Collections.singletonList(interviewer));
		ImageView icon = (ImageView) adapter.getView(0, null, new ListView(page)).findViewById(R.id.item_interviewer_icon);

		TestBackend.idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 30);
		Drawable shown = icon.getDrawable();
		assertEquals(20, ((BitmapDrawable) shown).getBitmap().getHeight());
	}
}
