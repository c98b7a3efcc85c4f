/*
 * Drives the presets' file manager with Robolectric on real files under
 * Constant.CUSTOM_AUDIO_PATH. The test seeds a folder and three .bat files, then opens the manager
 * from the audio screen's file button. It then creates, renames, cuts, pastes and deletes entries,
 * checking both the disk and the list after each step. The helpers read the ListView's items as
 * File objects and open the context menu by long-pressing the entry's visible row, so each helper
 * idles the phone first to let a refreshed list land.
 */
package com.zenvarex.carbox.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvarex.carbox.Phone;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.FileUtil;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The presets' file manager, opened from the audio screen. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

	@After
	public void leave() {
		Phone.leave();
	}

	/**
	 * Sorted set, so comparisons ignore the adapter's order.
	 */
	private static Set<String> names(ListView list) {
		Phone.idle(0);
		Set<String> names = new TreeSet<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((File) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	/**
	 * Loops until the name matches and has no bound, so the name must be in the list.
	 */
	private static int at(ListView list, String name) {
		int i = 0;
		while (!((File) list.getItemAtPosition(i)).getName().equals(name)) {
			i++;
		}
		return i;
	}

	/** A long press on the entry and the context menu's item (0 rename, 1 delete, 2 cut). */
	private static void menu(ListView list, String name, int item) {
		Phone.idle(0);
		// getChildAt counts only laid-out rows, so the adapter index is shifted by the first
		// visible position; the entry must be on screen.
		list.getChildAt(at(list, name) - list.getFirstVisiblePosition()).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		Phone.idle(0);
	}

	/** The name dialog, answered. */
	private static void name(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.file_name)).setText(name);
		d.findViewById(R.id.confirm).performClick();
		// A closed dialog shows that confirm accepted the name.
		assertFalse(d.isShowing());
	}

	@Test
	public void browsesMakesRenamesMovesAndDeletes() throws Exception {
		Phone.besideCar(0);
		File root = new File(Constant.CUSTOM_AUDIO_PATH);
		FileUtil.deleteRecursively(root);
		new File(root, "old").mkdirs();
		// Of the three seeded files only a.bat is expected in the list, so params.bat and
		// current.bat are kept out of the manager's view.
		for (String f : new String[] { "params.bat", "current.bat", "a.bat" }) {
			Files.write(new File(root, f).toPath(), new byte[592]);
		}
		Activity audio = Robolectric.buildActivity(AdjustAudioActivity.class).setup().get();
		audio.findViewById(R.id.btn_file).performClick();
		Activity files = Phone.follow(audio).get();
		ListView list = (ListView) files.findViewById(R.id.file_lv);
		// The btn_parse view is the paste button; it is expected hidden until a cut entry is
		// waiting.
		View paste = files.findViewById(R.id.btn_parse);
		assertEquals(new TreeSet<String>(Arrays.asList("a.bat", "old")), names(list));
		assertEquals(View.GONE, paste.getVisibility());

		files.findViewById(R.id.btn_create).performClick();
		name("new");
		assertTrue(new File(root, "new").isDirectory());
		assertTrue(names(list).contains("new"));

		menu(list, "a.bat", 0);
		// Typing "b" renames a.bat to b.bat; the extension is kept.
		name("b");
		assertTrue(new File(root, "b.bat").isFile());
		assertEquals(new TreeSet<String>(Arrays.asList("b.bat", "new", "old")), names(list));

		// cut lists the folders; opening one shows paste, which moves the file there
		menu(list, "b.bat", 2);
		assertEquals(new TreeSet<String>(Arrays.asList("new", "old")), names(list));
		// A null view is enough to open the folder at that adapter position.
		list.performItemClick(null, at(list, "new"), 0);
		Phone.idle(0);
		assertEquals(View.VISIBLE, paste.getVisibility());
		paste.performClick();
		assertTrue(new File(root, "new/b.bat").isFile());
		assertFalse(new File(root, "b.bat").exists());
		// After the paste, the list shows the folder it was pasted into, which now holds b.bat.
		assertTrue(names(list).contains("b.bat"));

		// The first return leaves the folder and hides paste; the second return, at the root,
		// closes the screen.
		files.findViewById(R.id.btnReturn).performClick();
		assertEquals(View.GONE, paste.getVisibility());
		menu(list, "old", 1);
		assertFalse(new File(root, "old").exists());
		assertEquals(new TreeSet<String>(Arrays.asList("new")), names(list));
		files.findViewById(R.id.btnReturn).performClick();
		assertTrue(files.isFinishing());
	}
}
