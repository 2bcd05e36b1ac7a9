/*
 * Walks the content screens from home: resource categories down to one resource and its document,
 * video products down to one video and its player, and the troubleshooting tree down to a leaf.
 * Each list screen fills its ListView from the server, so rows waits for an adapter before reading
 * titles. tap clicks a row through the ListView, so the screen's own click handler starts the next
 * activity. Each level of a list is a new launch of the same activity class, which next follows
 * every time, and the last test calls the static YouTube id parser directly.
 */
package com.calbeno.smartsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbeno.smartsupport.Views.Resources.ResourceDisplayActivity;
import com.calbeno.smartsupport.Views.Resources.ResourcesActivity;
import com.calbeno.smartsupport.Views.Troubleshooting.TroubleshootingActivity;
import com.calbeno.smartsupport.Views.Videos.VideoDisplayActivity;
import com.calbeno.smartsupport.Views.Videos.VideosActivity;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Resources, videos, troubleshooting. */
public class ContentJobsTest extends AppTestBase {

    @Test
    public void resourcesListCategoriesThenResourcesAndDownloadOpensDocument() {
        // Opening resources from home lands on the category level of the same ResourcesActivity
        // that later lists one category's items.
        click(logIn(ACCEPTED_USER), R.id.home_resources_button);
        ResourcesActivity categories = next(ResourcesActivity.class);
        assertEquals(List.of("Manuals", "Software", "Datasheets"),
                rows(categories, R.id.resources_list_view, R.id.resource_row_title));
        // This list has no header, so position 0 is the first category.
        tap(categories, R.id.resources_list_view, 0);
        ResourcesActivity manuals = next(ResourcesActivity.class);
        assertEquals(List.of("EdgeVR User Manual", "Vid-Center Installation Guide"),
                rows(manuals, R.id.resources_list_view, R.id.resource_row_title));
        tap(manuals, R.id.resources_list_view, 0);
        // Tapping an item opens its detail screen, which shows the title, category, type label and
        // description.
        ResourceDisplayActivity details = next(ResourceDisplayActivity.class);
        assertEquals("EdgeVR User Manual", text(details, R.id.resource_display_title));
        assertEquals("Manuals", text(details, R.id.resource_display_category));
        assertEquals("PDF", text(details, R.id.resource_type));
        // trim allows for whitespace around the description as it is displayed.
        assertEquals("Complete operating manual for EdgeVR 4.x.", text(details, R.id.resource_display_description).trim());
        click(details, R.id.resource_display_download_button);
        // With no PDF handler known, the download button starts a plain ACTION_VIEW on the
        // document's URL.
        Intent view = nextIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://docs.example/manuals/edgevr-user-manual.pdf", view.getDataString());

        // With a PDF viewer installed, the chooser offers the document as a PDF.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // The MIME mapping and a resolver for application/pdf together make a PDF viewer appear
        // installed; the second download then goes through a chooser whose wrapped intent carries
        // the type.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setType("application/pdf"), new ResolveInfo());
        click(details, R.id.resource_display_download_button);
        Intent offered = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("application/pdf", offered.getType());
        assertEquals("https://docs.example/manuals/edgevr-user-manual.pdf", offered.getDataString());

        // A resource the list no longer holds closes the screen.
        assertTrue(launch(ResourceDisplayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ResourceDisplayActivity.class).putExtra("ID", 99)).isFinishing());
    }

    @Test
    public void videosCueYouTubeInPlayerAndPlayOthersFullScreen() {
        click(logIn(ACCEPTED_USER), R.id.home_videos_button);
        VideosActivity products = next(VideosActivity.class);
        assertEquals(List.of("EdgeVR", "Vid-Center", "Op-Center"),
                rows(products, R.id.videos_list_view, R.id.video_row_title));

        tap(products, R.id.videos_list_view, 0);
        VideosActivity edgevr = next(VideosActivity.class);
        assertEquals(List.of("Getting started with EdgeVR", "EdgeVR camera calibration"),
                rows(edgevr, R.id.videos_list_view, R.id.video_row_title));
        tap(edgevr, R.id.videos_list_view, 0);
        VideoDisplayActivity youTube = next(VideoDisplayActivity.class);
        // Idles again after the launch so work the display screen posted to the main looper has
        // run before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Getting started with EdgeVR", text(youTube, R.id.video_display_title));
        assertEquals("EdgeVR", text(youTube, R.id.video_display_product));
        assertEquals("YouTube", text(youTube, R.id.source_type));
        // For a YouTube source, the id parsed from the URL is cued in the embedded player rather
        // than played.
        assertEquals("dQw4w9WgXcQ", ((YouTubePlayerView) youTube.findViewById(R.id.youtube_view)).getCuedVideoId());
        assertTrue(shown(youTube, R.id.youtube_view));

        // The first products screen is still alive, so tapping it again reaches the second
        // product's videos.
        tap(products, R.id.videos_list_view, 1);
        VideosActivity vidCenter = next(VideosActivity.class);
        assertEquals(List.of("Vid-Center overview"), rows(vidCenter, R.id.videos_list_view, R.id.video_row_title));
        tap(vidCenter, R.id.videos_list_view, 0);
        VideoDisplayActivity vimeo = next(VideoDisplayActivity.class);
        assertEquals("Vimeo", text(vimeo, R.id.source_type));
        // A source that is not YouTube shows a play button instead, which hands the URL to
        // FullscreenWebViewActivity in the URL extra.
        assertTrue(shown(vimeo, R.id.video_display_play_button));
        click(vimeo, R.id.video_display_play_button);
        assertEquals("https://vimeo.com/76979871", next(FullscreenWebViewActivity.class).getIntent().getStringExtra("URL"));

        // A video the list no longer holds closes the screen.
        assertTrue(launch(VideoDisplayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoDisplayActivity.class).putExtra("ID", 99)).isFinishing());
    }

    @Test
    public void troubleshootingWalksTheTreeNodeByNode() {
        click(logIn(ACCEPTED_USER), R.id.home_troubleshooting_button);
        TroubleshootingActivity root = next(TroubleshootingActivity.class);
        assertEquals(List.of("EdgeVR recorders", "Vid-Center software"),
                rows(root, R.id.troubleshooting_list_view, R.id.troubleshooting_row_title));

        // This list has a header row, so position 1 is the first data row; rows skips the header
        // when it reads titles.
        tap(root, R.id.troubleshooting_list_view, 1);
        TroubleshootingActivity edgevr = next(TroubleshootingActivity.class);
        assertEquals(List.of("No video on the monitor output", "Camera shows offline"),
                rows(edgevr, R.id.troubleshooting_list_view, R.id.troubleshooting_row_title));
        assertEquals("EdgeVR recorders", text(edgevr, R.id.troubleshooting_title_text));
        // Each node shows its own title and its HTML description, loaded into a WebView.
        assertTrue(html(edgevr).contains("<p>Problems with EdgeVR recorders.</p>"));

        tap(edgevr, R.id.troubleshooting_list_view, 1);
        TroubleshootingActivity leaf = next(TroubleshootingActivity.class);
        // A leaf node has no child rows, only its title and description.
        assertEquals(List.of(), rows(leaf, R.id.troubleshooting_list_view, R.id.troubleshooting_row_title));
        assertEquals("No video on the monitor output", text(leaf, R.id.troubleshooting_title_text));
        assertTrue(html(leaf).contains("hold <b>Reset</b> for 5 seconds"));
    }

    @Test
    public void getVideoIdReadsEachYouTubeUrlFormAndNothingElse() {
        // The parser accepts the watch?v=, youtu.be, embed and /v/ forms, ignores the host's case
        // and a trailing query, and returns null for other sites.
        assertEquals("dQw4w9WgXcQ", VideoDisplayActivity.getVideoId("https://www.youtube.com/watch?v=dQw4w9WgXcQ"));
        assertEquals("aqz-KE-bpKQ", VideoDisplayActivity.getVideoId("https://youtu.be/aqz-KE-bpKQ"));
        assertEquals("M7lc1UVf-VE", VideoDisplayActivity.getVideoId("https://www.youtube.com/embed/M7lc1UVf-VE"));
        assertEquals("M7lc1UVf_VE", VideoDisplayActivity.getVideoId("http://YOUTUBE.COM/v/M7lc1UVf_VE?version=3"));
        assertNull(VideoDisplayActivity.getVideoId("https://vimeo.com/76979871"));
    }

    /** Waits until the list is filled, and returns the titles of its rows as the screen shows them. */
    private static List<String> rows(Activity activity, int listId, int titleId) {
        ListView list = activity.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        // When a list has headers its adapter's count includes them, so starting at the header
        // count reads only the data rows.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            // getView with no view to reuse builds a fresh row each time, so each title is read as
            // it would be shown.
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    /** Taps the row at the position (headers included), as a user does. */
    private static void tap(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // performItemClick with the row's view, position and id runs the list's click listener as
        // a real tap does; idling afterwards runs whatever the handler posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String html(Activity activity) {
        WebView web = activity.findViewById(R.id.troubleshooting_description_web);
        // Only the markup last loaded with a base URL is read; earlier loads are not checked.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
