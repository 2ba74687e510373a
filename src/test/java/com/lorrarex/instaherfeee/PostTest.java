/*
 * Robolectric tests of looking up a post by its address and of the post screen, run against
 * InstagramReplacement, a stub that serves post folders from a temporary directory. post writes a
 * folder with a 6 x 4 picture, a caption and an optional video, and returns the address to look
 * up. Start.down opens the look-up dialog, Start.lookUp gives the intent for SecondActivity, and
 * open builds that screen. The tests cover the clipboard prefill, toasts, the wake lock during
 * look-up and save, files saved under /sdcard with a counter in shared preferences, and the video
 * chooser.
 */
package com.lorrarex.instaherfeee;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import stubs.InstagramReplacement;

@RunWith(AppTestRunner.class)
public class PostTest {
    /**
     * Non-ASCII text written as UTF-8, so the app must decode it correctly for the comparisons to
     * pass.
     */
    private static final String CAPTION = "سلام دنیا";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Root folder served by the stub, with one subfolder for each post name.
     */
    private File posts;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        posts = folder.newFolder("posts");
        // Each test serves its posts from a fresh temporary folder.
        InstagramReplacement.serve(posts);
        // The phone's storage: the app writes to the literal /sdcard.
        File saved = new File("/sdcard/SavedPosts");
        // Saved posts are real files on the machine's disk and outlive a test, so they are removed
        // before the counter starts again at 0.
        if (saved.isDirectory()) {
            for (File file : saved.listFiles()) {
                file.delete();
            }
        }
        new File("/sdcard").mkdirs();
        // Points the emulated external storage at the same real folder, so the storage API and the
        // literal path agree.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        main = Start.launch();
    }

    /** Makes a post of a 6 x 4 picture, with a video when video is not null; returns its address. */
    private String post(String name, byte[] video) throws Exception {
        File post = new File(posts, name);
        post.mkdirs();
        // Saved files are compared byte for byte with this picture, and its 6 x 4 size is checked
        // on the post screen.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "jpg", new File(post, "picture.jpg"));
        Files.write(new File(post, "caption.txt").toPath(), CAPTION.getBytes(UTF_8));
        if (video != null) {
            Files.write(new File(post, "video.mp4").toPath(), video);
        }
        // name is the post's folder; for example, "pic" gives an address ending in /p/pic/.
        return "https://www.instagram.com/p/" + name + "/";
    }

    /**
     * The look-up dialog reads this clipboard when it opens.
     */
    private void copy(String text) {
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
    }

    private SecondActivity open(String address) throws Exception {
        // The look-up intent carries the URL and text extras that the built screen shows.
        return Robolectric.buildActivity(SecondActivity.class, Start.lookUp(main, address)).setup().get();
    }

    private String save(SecondActivity second) throws Exception {
        // The save runs in the background and reports with a toast, so the test waits for the
        // toast count to grow past its value before the click.
        int shown = ShadowToast.shownToastCount();
        second.findViewById(R.id.button1).performClick();
        Await.until(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void lookUpTakesAnInstagramAddressFromTheClipboardAndOpensThePost() throws Exception {
        // Text that is not a post address leaves the dialog's field empty; a copied post address
        // is filled in.
        copy("a note");
        assertEquals("", Start.address(Start.down(main)).getText().toString());
        String address = post("pic", null);
        copy(address);
        assertEquals(address, Start.address(Start.down(main)).getText().toString());

        Intent opened = Start.lookUp(main, address);
        assertEquals(SecondActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(address, opened.getStringExtra("URL"));
        // The caption arrives as the text extra and is trimmed before the comparison.
        assertEquals(CAPTION, opened.getStringExtra("text").trim());
    }

    @Test
    public void lookUpOfAnEmptyAddressToastsAndOpensNothing() throws Exception {
        AlertDialog dialog = Start.down(main);
        // Confirming with an empty field must toast the url string and start nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(main.getString(R.string.url), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void lookUpOpensAVideoWithoutPictureAndAPostWithoutCaption() throws Exception {
        // A one-byte video with the picture deleted: the screen must show the caption and the play
        // button, with no background.
        String clip = post("clip", new byte[] {1});
        new File(posts, "clip/picture.jpg").delete();
        SecondActivity second = open(clip);
        assertEquals(CAPTION, ((TextView) second.findViewById(R.id.textView1)).getText().toString().trim());
        assertNull(second.findViewById(R.id.image).getBackground());
        assertEquals(View.VISIBLE, second.findViewById(R.id.play).getVisibility());

        String pic = post("pic", null);
        new File(posts, "pic/caption.txt").delete();
        // A post without caption.txt gives an empty text extra, not null.
        assertEquals("", Start.lookUp(main, pic).getStringExtra("text"));
    }

    @Test
    public void cancellingTheLookUpOrTheSaveReleasesTheWakeLock() throws Exception {
        AlertDialog dialog = Start.down(main);
        Start.address(dialog).setText(post("pic", null));
        // Cancelling the dialog the look-up shows must release the wake lock.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowDialog.getLatestDialog().cancel();
        Await.until(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());

        SecondActivity second = open(post("pic", null));
        second.findViewById(R.id.button1).performClick();
        // The save holds the lock while its dialog is up, and cancelling the dialog must release
        // it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowDialog.getLatestDialog().cancel();
        Await.until(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void postScreenShowsCaptionAndPictureAndCopiesTheCaption() throws Exception {
        SecondActivity second = open(post("pic", null));
        assertEquals(CAPTION, ((TextView) second.findViewById(R.id.textView1)).getText().toString().trim());
        BitmapDrawable background = (BitmapDrawable) second.findViewById(R.id.image).getBackground();
        assertEquals(6, background.getBitmap().getWidth());
        assertEquals(4, background.getBitmap().getHeight());
        assertEquals(View.GONE, second.findViewById(R.id.play).getVisibility());

        // button2 copies the caption to the clipboard.
        second.findViewById(R.id.button2).performClick();
        ClipboardManager clipboard = (ClipboardManager) second.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(CAPTION, clipboard.getText().toString().trim());

        // A post with a video shows the play button.
        assertEquals(View.VISIBLE, open(post("clip", new byte[] {1})).findViewById(R.id.play).getVisibility());
    }

    @Test
    public void saveWritesThePictureAndTheVideoUnderTheCounter() throws Exception {
        // Saved paths are /sdcard, then folderName, then the pic or movie string, then the counter
        // and the extension.
        String folderName = "/sdcard" + main.getString(R.string.folderName);
        // The first save uses counter 0, so the picture goes to the pic string plus "0.jpg", byte
        // for byte the served file.
        assertEquals(main.getString(R.string.Down), save(open(post("pic", null))));
        assertArrayEquals(Files.readAllBytes(new File(posts, "pic/picture.jpg").toPath()),
                Files.readAllBytes(Paths.get(folderName + main.getString(R.string.pic) + "0.jpg")));

        // Eight bytes that must come back unchanged; this second save uses counter 1, so the file
        // is the movie string plus "1.mp4".
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        assertEquals(main.getString(R.string.Down), save(open(post("clip", video))));
        assertArrayEquals(video, Files.readAllBytes(Paths.get(folderName + main.getString(R.string.movie) + "1.mp4")));
        // The counter is the int preference "file", one higher after each save: 2 after these two
        // saves.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("file", 0));
    }

    @Test
    public void saveToastsAnErrorWhenTheFileOrThePostIsGone() throws Exception {
        SecondActivity second = open(post("pic", null));
        // With the picture gone but the post still there, the error toast ends with the server's
        // 404 message.
        new File(posts, "pic/picture.jpg").delete();
        assertEquals(main.getString(R.string.errorDown) + "Server returned HTTP 404 Not Found", save(second));

        // With the whole post gone, the toast ends with the errorMovie string instead.
        new File(posts, "pic").renameTo(new File(posts, "gone"));
        assertEquals(main.getString(R.string.errorDown) + main.getString(R.string.errorMovie), save(second));
    }

    @Test
    public void playOffersTheVideoToAChooser() throws Exception {
        SecondActivity second = open(post("clip", new byte[] {1}));
        second.findViewById(R.id.play).performClick();
        Intent chooser = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.instagram.com/media/clip.mp4", view.getDataString());
        assertEquals("video/*", view.getType());
    }
}
