package jobs;

import static jobs.GuestWishAddressJobsTest.scrollTo;
import static jobs.GuestWishAddressJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Db;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.AddCommentActivity;
import com.chinamobile.yunnan.activity.AddWishActivity;
import com.chinamobile.yunnan.activity.AllWishActivity;
import com.chinamobile.yunnan.activity.MyAllWishesActivity;
import com.chinamobile.yunnan.activity.MyWishFragment;
import com.chinamobile.yunnan.activity.PreviewPicActivity;
import com.chinamobile.yunnan.activity.WishDetailsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.MainActivity;
import com.zenrario.image.selector.BaseSelectActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Wishes — make one with pictures, browse all and mine, like, comment, delete, view pictures and details. */
public class WishJobsTest extends AppTest {

    /**
     * The account of store 1, whose name signs the comments and replies expected below.
     */
    static final String OWNER = "13800000001";

    @Test
    public void ownerMakesAWishWithAPicture() throws Exception {
        AllWishActivity wall = openWishWall();
        click(wall, R.id.ll_right_image);
        AddWishActivity add = follow(AddWishActivity.class);
        type(add, R.id.et_add_wish, "求一批小米充电宝");
        pickPicture(add, "charger.png");
        click(add, R.id.ll_send);
        waitUntil("wish sent", () -> "发送成功".equals(toast()));
        assertTrue(add.isFinishing());
        JSONObject wish;
        synchronized (server.db) {
            // The newest wish is the list's last element. Its single image id must be among the
            // server's uploads, so the picture went through the upload.
            wish = server.db.wishes.get(server.db.wishes.size() - 1);
            assertEquals(1, wish.getIntValue("storeId"));
            assertEquals("求一批小米充电宝", wish.getString("content"));
            JSONArray pics = wish.getJSONArray("images");
            assertEquals(1, pics.size());
            assertTrue(server.db.uploads.containsKey(pics.getString(0)));
        }
        // Hands the editor's result to the wall, which then reloads its list.
        shadowOf(wall).receiveResult(new Intent(wall, AddWishActivity.class), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        ListView list = wallList(wall);
        // Scrolling to the top and rendering a frame on each poll keeps the attached rows in step
        // with the adapter.
        waitUntil("my new wish on top", () -> {
            list.setSelection(0);
            frame();
            return shows(list, "求一批小米充电宝") && !shows(list, "希望进货一批华为 Mate 10 亮黑色");
        });
    }

    @Test
    public void aWishNeedsTextOrAPictureAndPicturesCanBeDroppedInThePreview() throws Exception {
        AllWishActivity wall = openWishWall();
        click(wall, R.id.ll_right_image);
        AddWishActivity add = follow(AddWishActivity.class);
        click(add, R.id.ll_send);
        assertEquals("请写下心愿或添加图片", toast());
        // A 200-character text reaches the editor's limit and triggers the limit toast.
        type(add, R.id.et_add_wish, "好".repeat(200));
        assertEquals("输入的字数已达上限", toast());

        pickPicture(add, "one.png");
        pickPicture(add, "two.png");
        GridView cells = (GridView) add.findViewById(R.id.gv_wish_pics);
        // Two pictures plus the trailing add cell make three grid cells.
        assertEquals(3, cells.getAdapter().getCount());
        // Lays out the grid so getChildAt returns views for the tap.
        frame();
        // Position 1 is the second picture, so the preview opens on it as "2/2".
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        Intent previewIntent = nextStarted();
        PreviewPicActivity preview = start(previewIntent, PreviewPicActivity.class);
        assertEquals("2/2", text(preview, R.id.tv_top_title));
        click(preview, R.id.tv_right_delete);
        assertTrue(shows(dialog().getWindow().getDecorView(), "确定要删除这张图片吗？"));
        click(dialog().findViewById(R.id.btn_tip_dialog_positive));
        // After the delete is confirmed, the preview shows one of one.
        assertEquals("1/1", text(preview, R.id.tv_top_title));
        preview.onBackPressed();
        // Passing the preview's result back leaves one picture plus the add cell, 2 in all.
        shadowOf(add).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertEquals(2, cells.getAdapter().getCount());

        // With the server stopped the upload fails, and the editor must stay open.
        server.stop();
        click(add, R.id.ll_send);
        waitUntil("upload failure", () -> "网络连接超时，请稍后重试".equals(toast()));
        assertFalse(add.isFinishing());
    }

    @Test
    public void ownerLikesAndCommentsOnWishesOnTheWall() {
        synchronized (server.db) {
            // Seeds a wish with storeId 99, dated now. The wall must render its row while the test
            // scrolls past it.
            addWish(99, "已关店的心愿", 0);
        }
        AllWishActivity wall = openWishWall();
        ListView list = wallList(wall);
        scrollTo(list, "已关店的心愿");
        View other = scrollTo(list, "求推荐好卖的蓝牙耳机");
        click(other.findViewById(R.id.ll_wish_praise_count));
        waitUntil("liked", () -> "1".equals(((TextView) scrollTo(list, "求推荐好卖的蓝牙耳机").findViewById(R.id.tv_praise_count)).getText().toString()));
        synchronized (server.db) {
            // Likes hold the liking store's id, here store 1.
            assertEquals(List.of(1), wish(2).getJSONArray("likes"));
        }
        click(scrollTo(list, "求推荐好卖的蓝牙耳机").findViewById(R.id.ll_wish_praise_count));
        // Checked at once, without waiting, so the repeat like is refused before any reply from
        // the server.
        assertEquals("您已经赞过了", toast());

        click(scrollTo(list, "求推荐好卖的蓝牙耳机").findViewById(R.id.ll_wish_comment));
        View bar = wall.findViewById(R.id.activity_comment);
        assertTrue(bar.isShown());
        click(wall, R.id.btn_submit);
        assertEquals("评论内容不能为空", toast());
        type(wall, R.id.etNewComment, "我店里有货");
        click(wall, R.id.btn_submit);
        // After sending, the bar hides and the comment shows as "store name:text".
        waitUntil("comment shown", () -> !bar.isShown() && shows(scrollTo(list, "求推荐好卖的蓝牙耳机"), "阳光数码小店:我店里有货"));

        // a tap on a comment under my wish replies to its author
        click(withText(scrollTo(list, "我这里有货，可以调给你"), "春城通讯:我这里有货，可以调给你"));
        assertTrue(bar.isShown());
        type(wall, R.id.etNewComment, "好的，谢谢");
        click(wall, R.id.btn_submit);
        waitUntil("reply shown", () -> shows(scrollTo(list, "我这里有货，可以调给你"), "阳光数码小店回复春城通讯:好的，谢谢"));
        synchronized (server.db) {
            // The reply is wish 1's second comment, from store 1 to store 2.
            JSONObject reply = wish(1).getJSONArray("comments").getJSONObject(1);
            assertEquals(1, reply.getIntValue("storeId"));
            assertEquals(2, reply.getIntValue("toStoreId"));
        }

        // a wish deleted meanwhile: the server's refusal is shown
        click(scrollTo(list, "求推荐好卖的蓝牙耳机").findViewById(R.id.ll_wish_comment));
        synchronized (server.db) {
            // The wish is removed after the comment bar opened, so the server refuses the comment.
            server.db.wishes.remove(wish(2));
        }
        type(wall, R.id.etNewComment, "还在吗");
        click(wall, R.id.btn_submit);
        waitUntil("refused", () -> "心愿不存在".equals(toast()));
    }

    @Test
    public void ownerBrowsesAndDeletesHisWishesAndBrowsesAnothersWishes() {
        AllWishActivity wall = openWishWall();
        ListView list = wallList(wall);
        // tv_wish_more on the owner's own wish opens the owner's wish list.
        click(scrollTo(list, "希望进货一批华为 Mate 10 亮黑色").findViewById(R.id.tv_wish_more));
        MyAllWishesActivity mine = follow(MyAllWishesActivity.class);
        ListView rows = myList(mine);
        waitUntil("my wishes", () -> shows(rows, "希望进货一批华为 Mate 10 亮黑色"));
        assertEquals("我的心愿", text(mine, R.id.tv_top_title));
        click(scrollTo(rows, "希望进货一批华为 Mate 10 亮黑色").findViewById(R.id.tv_wish_delete));
        waitUntil("deleted", () -> shows(rows, "还没有心愿，快去许个心愿吧"));
        synchronized (server.db) {
            // Deleting in the list also removes wish 1 from the server.
            assertEquals(null, wish(1));
        }
        mine.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
        // Leaving the owner's own list reports otherWishComment false. Another store's list, after
        // a like, reports true.
        assertFalse(shadowOf(mine).getResultIntent().getBooleanExtra("otherWishComment", true));
        // Passing the result back makes the wall reload, and its empty placeholder for the owner's
        // wishes shows.
        shadowOf(wall).receiveResult(new Intent(wall, MyAllWishesActivity.class), Activity.RESULT_OK, shadowOf(mine).getResultIntent());
        waitUntil("no wish of mine", () -> {
            list.setSelection(0);
            frame();
            return wall.findViewById(R.id.iv_null_wishes).isShown();
        });

        // Tapping the store name starts that store's list, with storeId "2" as a string extra.
        click(withText(scrollTo(list, "求推荐好卖的蓝牙耳机"), "春城通讯"));
        Intent theirs = nextStarted();
        assertEquals("2", theirs.getStringExtra("storeId"));
        MyAllWishesActivity other = start(theirs, MyAllWishesActivity.class);
        ListView otherRows = myList(other);
        waitUntil("their wishes", () -> shows(otherRows, "求推荐好卖的蓝牙耳机"));
        assertEquals("春城通讯的心愿", text(other, R.id.tv_top_title));
        // Another store's rows have no delete button.
        assertFalse(scrollTo(otherRows, "求推荐好卖的蓝牙耳机").findViewById(R.id.tv_wish_delete).isShown());
        click(scrollTo(otherRows, "求推荐好卖的蓝牙耳机").findViewById(R.id.ll_wish_praise_count));
        waitUntil("liked", () -> "1".equals(((TextView) scrollTo(otherRows, "求推荐好卖的蓝牙耳机").findViewById(R.id.tv_praise_count)).getText().toString()));
        other.onBackPressed();
        assertTrue(shadowOf(other).getResultIntent().getBooleanExtra("otherWishComment", false));
    }

    @Test
    public void wishListsPageUpAndSayWhenThereIsNoMore() {
        synchronized (server.db) {
            // Seeds 25 wishes for store 2 and 10 for store 1, dated 4 to 28 and 4 to 13 days ago,
            // enough to need more than one page.
            for (int i = 1; i <= 25; i++) {
                addWish(2, "春城心愿" + i, 3 + i);
            }
            for (int i = 1; i <= 10; i++) {
                addWish(1, "我的心愿" + i, 3 + i);
            }
        }
        AllWishActivity wall = openWishWall();
        ListView list = wallList(wall);
        // The wall's row count is one plus its wishes: 20 after the first page, 26 once pulling up
        // adds the rest.
        waitUntil("first window", () -> rows(list) == 1 + 20);
        PullToRefreshListView pullWall = (PullToRefreshListView) wall.findViewById(R.id.pull_ref_add_list_other_wish);
        pull(pullWall, false);
        waitUntil("second window", () -> rows(list) == 1 + 26);
        pull(pullWall, false);
        // A third pull-up finds nothing more, shows the toast and leaves the count unchanged.
        waitUntil("no more", () -> "没有更多心愿了".equals(toast()));
        assertEquals(1 + 26, rows(list));
        synchronized (server.db) {
            addWish(3, "滇池新心愿", 0);
        }
        // Pulling down reloads from the first page, so the new store 3 wish appears under its
        // store's name.
        pull(pullWall, true);
        waitUntil("first window again", () -> rows(list) == 1 + 20 && shows(scrollTo(list, "滇池新心愿"), "滇池直销店"));

        click(scrollTo(list, "希望进货一批华为 Mate 10 亮黑色").findViewById(R.id.tv_wish_more));
        MyAllWishesActivity mine = follow(MyAllWishesActivity.class);
        ListView rows = myList(mine);
        waitUntil("ten of mine", () -> rows(rows) == 10);
        synchronized (server.db) {
            // The wish is removed on the server first, so the delete tap must fail with a toast.
            server.db.wishes.removeIf(w -> "我的心愿9".equals(w.getString("content")));
        }
        click(scrollTo(rows, "我的心愿9").findViewById(R.id.tv_wish_delete));
        waitUntil("delete refused", () -> "删除失败".equals(toast()));
        PullToRefreshListView pullMine = (PullToRefreshListView) mine.findViewById(R.id.pull_ref_add_list_other_wish);
        pull(pullMine, false);
        waitUntil("all of mine", () -> shows(scrollTo(rows, "我的心愿10"), "阳光数码小店"));
        // Once all of the owner's wishes are listed, pulling up is switched off.
        assertFalse(pullMine.isPullToRefreshEnabled());
    }

    @Test
    public void wishDetailsShowCommentsAndTakeALikeACommentAndAReply() {
        AllWishActivity wall = openWishWall();
        ListView list = wallList(wall);
        click(scrollTo(list, "希望进货一批华为 Mate 10 亮黑色").findViewById(R.id.gv_images));
        Intent pic = nextStarted();
        // The images grid opens the preview at location "0", without the delete bar and with one
        // page.
        assertEquals("0", pic.getStringExtra("location"));
        PreviewPicActivity preview = start(pic, PreviewPicActivity.class);
        assertFalse(preview.findViewById(R.id.wish_view_top).isShown());
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewpager)).getAdapter().getCount());

        click(scrollTo(list, "希望进货一批华为 Mate 10 亮黑色").findViewById(R.id.ll_wish_details));
        WishDetailsActivity details = follow(WishDetailsActivity.class);
        ListView comments = (ListView) details.findViewById(R.id.lv_wish_comments);
        waitUntil("comments", () -> shows(comments, "春城通讯:我这里有货，可以调给你"));
        // Waits for the store logo to load as a bitmap background.
        waitUntil("the store's logo", () -> details.findViewById(R.id.iv_user_image).getBackground() instanceof BitmapDrawable);
        assertEquals("评论 1", text(details, R.id.tv_comment));
        click(details.findViewById(R.id.ll_wish_praise_count));
        // The seeded wish already has one like, so the count goes to 2.
        waitUntil("liked", () -> text(details, R.id.tv_praise_count).equals("2"));
        click(details.findViewById(R.id.ll_wish_praise_count));
        assertEquals("您已经赞过了", toast());

        click(details, R.id.btn_submit);
        assertEquals("评论内容不能为空", toast());
        View theirs = scrollTo(comments, "春城通讯:我这里有货，可以调给你");
        comments.performItemClick(theirs, comments.getPositionForView(theirs), 0);
        type(details, R.id.etNewComment, "好呀");
        click(details, R.id.btn_submit);
        // After a reply the next send is a plain comment, so the reply target is cleared once
        // sent.
        waitUntil("reply listed", () -> shows(comments, "阳光数码小店回复春城通讯:好呀"));
        type(details, R.id.etNewComment, "华为的不错");
        click(details, R.id.btn_submit);
        waitUntil("comment listed", () -> shows(comments, "阳光数码小店:华为的不错"));
        assertEquals("评论 3", text(details, R.id.tv_comment));
        synchronized (server.db) {
            // Likes keep their order: store 2's seeded like, then store 1's.
            assertEquals(List.of(2, 1), wish(1).getJSONArray("likes"));
            assertEquals(2, wish(1).getJSONArray("comments").getJSONObject(1).getIntValue("toStoreId"));
        }
        details.onBackPressed();
        // Leaving the details asks the caller to refresh.
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("refresh", false));
    }

    @Test
    public void hostStartedCommentEditorSendsACommentOrAReply() {
        launchLoggedIn(OWNER, MainActivity.class);
        // Started directly with the extras a host passes. wallId "2" names the target wish, and no
        // tousername is given.
        AddCommentActivity editor = start(new Intent(app, AddCommentActivity.class).putExtra("wallId", "2")
                .putExtra("replayInfo", "").putExtra("touserid", "0"), AddCommentActivity.class);
        // Whitespace-only text is refused.
        type(editor, R.id.et_add_comment, "   ");
        click(editor, R.id.ll_send);
        assertEquals("请输入评论内容", toast());
        type(editor, R.id.et_add_comment, "我有蓝牙耳机");
        // The send here goes through a tap on et_title_text, which must send as ll_send does.
        click(editor, R.id.et_title_text);
        waitUntil("sent", () -> editor.isFinishing());
        assertEquals("发送成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Wish 9 does not exist, so the server refuses and the editor stays open.
        AddCommentActivity reply = start(new Intent(app, AddCommentActivity.class).putExtra("wallId", "9")
                .putExtra("replayInfo", "").putExtra("touserid", "2").putExtra("tousername", "春城通讯"), AddCommentActivity.class);
        assertEquals("回复春城通讯：", ((TextView) reply.findViewById(R.id.et_add_comment)).getHint().toString());
        type(reply, R.id.et_add_comment, "在吗");
        click(reply, R.id.ll_send);
        waitUntil("refused", () -> "心愿不存在".equals(toast()));
        assertFalse(reply.isFinishing());
        synchronized (server.db) {
            // The first send landed as wish 2's first comment, from store 1.
            JSONObject c = wish(2).getJSONArray("comments").getJSONObject(0);
            assertEquals("我有蓝牙耳机", c.getString("content"));
            assertEquals(1, c.getIntValue("storeId"));
        }
    }

    void addWish(int storeId, String content, int daysAgo) {
        // Callers hold server.db's monitor. walId comes from Db.nextId over the existing wishes,
        // and time is moved back daysAgo whole days.
        JSONObject w = new JSONObject(true);
        w.put("walId", Db.nextId(server.db.wishes, "walId"));
        w.put("storeId", storeId);
        w.put("content", content);
        w.put("time", System.currentTimeMillis() - daysAgo * Db.DAY);
        w.put("likes", new JSONArray());
        w.put("images", 0);
        w.put("comments", new JSONArray());
        server.db.wishes.add(w);
    }

    /**
     * The ListView inside the pull-to-refresh wrapper.
     */
    static ListView myList(MyAllWishesActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pull_ref_add_list_other_wish)).getRefreshableView();
    }

    // ---- the wall, as a pager page hosts MyWishFragment ----

    /** Logs in from the launcher, then the host shows the wish page and the user taps a balloon. */
    AllWishActivity openWishWall() {
        launchLoggedIn(OWNER, MainActivity.class);
        MyWishFragment wishes = host(new MyWishFragment());
        click(wishes.getView().findViewById(R.id.iv_balloon01));
        // Advances the main looper two seconds, so delayed work after the tap runs before
        // follow().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AllWishActivity wall = follow(AllWishActivity.class);
        ListView list = wallList(wall);
        // Scrolling to the top and rendering a frame lets the seeded wish's row be found among the
        // attached children.
        waitUntil("wishes", () -> {
            list.setSelection(0);
            frame();
            return list.getAdapter().getCount() > 1 && shows(list, "希望进货一批华为 Mate 10 亮黑色");
        });
        return wall;
    }

    /**
     * Returns the wish with that walId, or null. Callers hold server.db's monitor.
     */
    JSONObject wish(int id) {
        return Db.first(server.db.wishes, w -> w.getIntValue("walId") == id);
    }

    static ListView wallList(AllWishActivity wall) {
        return ((PullToRefreshListView) wall.findViewById(R.id.pull_ref_add_list_other_wish)).getRefreshableView();
    }

    /** Taps the "add picture" cell and answers the picker with a picture file made here. */
    void pickPicture(Activity a, String name) throws Exception {
        GridView cells = (GridView) a.findViewById(R.id.gv_wish_pics);
        frame();
        // The last grid cell is the add cell, the one the picker opens from.
        int last = cells.getAdapter().getCount() - 1;
        cells.performItemClick(cells.getChildAt(last), last, last);
        Intent pick = nextStarted();
        // The tap must start the image picker.
        assertEquals(BaseSelectActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 200×200 PNG into the cache directory, so the app can read it as the
            // picked picture.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        // Answers the picker with the file path under "select_result", as a picker result.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // Runs the queued work, so the grid shows the new picture before the caller goes on.
        idle();
    }
}
