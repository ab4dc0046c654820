package app.inject;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.base.ioc.anotation.ViewInject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.fentefen.youbiquan.R;

@RunWith(RobolectricTestRunner.class)
public class ViewInjectorTest {

    static class BaseHolder {
        @ViewInject("listView_parent")
        LinearLayout listParent;
    }

    static class Holder extends BaseHolder {
        @ViewInject("search_alert_tv")
        TextView alertText;
        @com.lidroid.xutils.view.annotation.ViewInject(R.id.header_view)
        FrameLayout header;
        @ViewInject("no_such_view")
        View missing;
        TextView notAnnotated;
    }

    public static class SearchLayoutActivity extends Activity {
        @ViewInject("search_alert_tv")
        TextView alertText;
        @com.lidroid.xutils.view.annotation.ViewInject(R.id.header_view)
        FrameLayout header;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.app_fragment_search_layout);
            ViewInjector.inject(this);
        }
    }

    @Test
    public void fillsBothAnnotationKindsAndSuperclassFieldsFromALayout() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.app_fragment_search_layout, null);
        Holder holder = new Holder();

        ViewInjector.injectViews(holder, root);

        assertSame(root.findViewById(R.id.search_alert_tv), holder.alertText);
        assertSame(root.findViewById(R.id.header_view), holder.header);
        assertSame(root.findViewById(R.id.listView_parent), holder.listParent);
        assertNull(holder.missing);
        assertNull(holder.notAnnotated);
    }

    @Test
    public void injectsAnActivityFromItsContentView() {
        SearchLayoutActivity activity = Robolectric.buildActivity(SearchLayoutActivity.class).setup().get();

        assertNotNull(activity.alertText);
        assertSame(activity.findViewById(R.id.search_alert_tv), activity.alertText);
        assertSame(activity.findViewById(R.id.header_view), activity.header);
    }
}
