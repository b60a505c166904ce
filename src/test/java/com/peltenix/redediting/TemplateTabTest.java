/*
 * Covers the home screen's template tab, which shows category tabs and a list of templates read
 * from the local AppServer started for each test. openHome finds the TemplateFragment's view and
 * keeps its list and empty view. titles() reads what the list shows, with "end" for the footer,
 * and serverTitles builds the expected list from TemplateRoutes' data in the same form, so the two
 * compare directly. Other tests replace server routes with ones that throw ApiError to check the
 * fallback with no categories, the error state with retry, and the intent that opens a preview.
 */
package com.peltenix.redediting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.efilmeditcore.preview.ETemplatePreviewActivity;
import com.peltenix.redediting.template.TemplateFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import appserver.AppServer;
import appserver.HomeRoutes;
import appserver.TemplateRoutes;

@RunWith(RobolectricTestRunner.class)
public class TemplateTabTest {
    private AppServer server;

    @Before
    public void startServer() throws IOException {
        server = AppRun.serve();
    }

    @After
    public void stopServer() {
        AppRun.destroyAll();
        server.stop();
    }

    /**
     * Set by openHome; they stay null until it has run.
     */
    private View tab;
    private RecyclerView list;
    private View emptyView;

    private Activity openHome() {
        Activity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), EHomeActivity.class));
        // The tab's root view is the view of whichever fragment is a TemplateFragment.
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TemplateFragment) {
                tab = fragment.getView();
            }
        }
        list = tab.findViewById(R.id.rvMain);
        emptyView = tab.findViewById(R.id.emptyView);
        return home;
    }

    /** The titles the list shows; "end" for its footer. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvTitle);
            // The footer row has no tvTitle, so it is listed as "end".
            titles.add(title == null ? "end" : title.getText().toString());
        }
        return titles;
    }

    private List<String> serverTitles(String... ids) throws AppServer.ApiError {
        List<String> titles = new ArrayList<>();
        for (Map<String, Object> template : TemplateRoutes.templates(server)) {
            // With no ids every template counts; otherwise only those with a matching id, kept in
            // the server's order.
            if (ids.length == 0 || Arrays.asList(ids).contains(template.get("id"))) {
                titles.add((String) template.get("title"));
            }
        }
        // Adds "end" so the result matches titles(), which counts the footer;
        // serverTitles("redcut_template_pets") gives that template's title and "end", size 2.
        titles.add("end");
        return titles;
    }

    @Test
    public void showsTheCategoriesAndTheTemplatesOfTheChosenOne() throws Exception {
        openHome();
        TabLayout categories = tab.findViewById(R.id.categoryLayout);
        // Four categories are expected, and the first one loads its templates right away.
        AppRun.waitFor(() -> categories.getTabCount() == 4 && list.getChildCount() > 0);
        assertEquals("推荐", ((TextView) categories.getTabAt(0).getCustomView()).getText().toString());
        assertEquals(serverTitles("redcut_template_city", "redcut_template_demo", "redcut_template_pets"), titles());

        categories.getTabAt(2).select();
        assertEquals("萌宠", ((TextView) categories.getTabAt(2).getCustomView()).getText().toString());
        // A size of 2 means one template plus the footer.
        AppRun.waitFor(() -> titles().size() == 2);
        assertEquals(serverTitles("redcut_template_pets"), titles());

        categories.getTabAt(3).select();
        // The fourth category has no templates, so the empty view shows.
        AppRun.waitFor(() -> emptyView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedCategoryLoadShowsAllTemplates() throws Exception {
        // The category route fails before home opens; the tab then hides the categories and lists
        // every template.
        server.route("/template/category", request -> {
            throw new AppServer.ApiError(500, "分类读取失败");
        });
        openHome();
        AppRun.waitFor(() -> list.getChildCount() > 0);
        assertEquals(View.GONE, tab.findViewById(R.id.categoryLayout).getVisibility());
        assertEquals(serverTitles(), titles());
    }

    @Test
    public void aServerErrorOnAPullShowsTheErrorStateAndRetryReloads() throws Exception {
        openHome();
        AppRun.waitFor(() -> list.getChildCount() > 0);
        // The list route is made to fail only after the first load has succeeded.
        server.route("/template/list", request -> {
            throw new AppServer.ApiError(500, "服务器错误");
        });
        // a pull after the category's first load
        ((SmartRefreshLayout) tab.findViewById(R.id.srlMain)).autoRefresh();
        AppRun.waitFor(() -> emptyView.getVisibility() == View.VISIBLE);
        // The error state shows its tip text in the empty view.
        assertEquals("错误", ((TextView) emptyView.findViewById(R.id.tvTip)).getText().toString());

        HomeRoutes.register(server, null); // the template routes again (no works are listed here)
        // Retrying reloads through the restored routes and hides the empty view.
        emptyView.findViewById(R.id.tvRefresh).performClick();
        AppRun.waitFor(() -> emptyView.getVisibility() == View.GONE && list.getChildCount() > 0);
        assertEquals(serverTitles("redcut_template_city", "redcut_template_demo", "redcut_template_pets"), titles());
    }

    @Test
    public void tappingATemplateOpensItsPreview() {
        Activity home = openHome();
        AppRun.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(ETemplatePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The index passed is the tapped row, 0.
        assertEquals(0, preview.getIntExtra("currentIndex", -1));
        List<?> templates = (List<?>) preview.getSerializableExtra("template_list");
        assertEquals(titles().get(0), ((TemplateVO) templates.get(0)).getTitle());
        // The preview receives every template the list has loaded; that is the row count minus the
        // footer.
        assertTrue(templates.size() == titles().size() - 1);
    }
}
