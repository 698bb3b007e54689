package cn.zenrevik.kwmusiccar.priletra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The kids' zone: PrileTraActivity's navigation host shows the recommend page first. */
@RunWith(RobolectricTestRunner.class)
public class PrileTraActivityTest {

    @Test
    public void showsTheRecommendPageFirst() {
        PrileTraActivity activity = Robolectric.buildActivity(PrileTraActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment page = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(String.valueOf(page), page instanceof PrileTraRecommendFragment);
        assertTrue(page.getView().findViewById(R.id.recycle).isShown());
    }
}
