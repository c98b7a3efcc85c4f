/*
 * Checks FileUtil's audio encoders byte for byte. getParams output goes through saveParams and is
 * compared with fixed arrays. saveBuff runs over the application's default AudioModel and is read
 * back at fixed offsets. A readFile then saveFile round trip must reproduce its input. Robolectric
 * is needed because the defaults come from the application's MyCarbox.
 */
package com.zenvarex.carbox.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zenvarex.carbox.audio.AdjustModel;
import com.zenvarex.carbox.audio.AudioModel;
import com.zenvarex.carbox.base.CarBoxApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** FileUtil's two audio files: the 20-byte params.bat and the 592-byte settings file. */
@RunWith(RobolectricTestRunner.class)
public class AudioFilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void paramsBatHoldsIdAndFourValues() {
		// crossover 11 as MyCarbox's defaults hold it: type 3, fc 70, q 0.4, enabled
		assertArrayEquals(bytes(0x00, 0xA5, 0x00, 0x01, 0x00, 0x03, 0, 0, 0x00, 0x46, 0, 0, 0, 0, 0x0F, 0xA0, 0, 0x01, 0, 0),
				FileUtil.saveParams(FileUtil.getParams(AdjustModel.XOVER_11_ID, 3, 70, 0.4, 1)));
		// EQ band 2 with a negative gain: fc 125, q 1.25, gain -3, enabled
		assertArrayEquals(bytes(0x00, 0xA5, 0x10, 0x03, 0x00, 0x7D, 0, 0, 0x00, 0x01, 0x09, 0xC4, 0xFF, 0xFD, 0, 0, 0, 0x01, 0, 0),
				FileUtil.saveParams(FileUtil.getParams(AdjustModel.EQ_BAND2, 125, 1.25, -3, 1)));
	}

	@Test
	public void settingsFileEncodesDefaultsAndLoadsBackWhatWasSaved() throws Exception {
		AudioModel audio = new AudioModel();
		((CarBoxApplication) RuntimeEnvironment.getApplication()).getMyCarbox().defaultParams(audio);
		// Little-endian order lets getInt and getFloat at absolute offsets read the fields as
		// saved.
		ByteBuffer b = ByteBuffer.wrap(FileUtil.saveBuff(audio)).order(ByteOrder.LITTLE_ENDIAN);
		// 592 bytes is 148 four-byte fields, the count the round-trip loop writes.
		assertEquals(592, b.capacity());
		assertEquals(0x55aa, b.getInt(0));
		// crossover 11 follows the four header fields: enable, type, fc, q as a float
		assertEquals(1, b.getInt(16));
		assertEquals(3, b.getInt(20));
		assertEquals(70, b.getInt(24));
		assertEquals(0.4f, b.getFloat(28), 0f);
		// the last field is the equalizer's swR
		assertEquals(16384, b.getInt(588));

		// every field different: a file saved from what was loaded is the file loaded
		ByteBuffer all = ByteBuffer.allocate(592).order(ByteOrder.LITTLE_ENDIAN);
		// Values 1 to 148 make every field distinct, so a field moved, dropped or rewritten by the
		// round trip changes the bytes.
		for (int i = 0; i < 148; i++) {
			all.putInt(i + 1);
		}
		File f = new File(tmp.getRoot(), "a.bat");
		Files.write(f.toPath(), all.array());
		FileUtil.saveFile(tmp.getRoot().getPath(), "b.bat", FileUtil.readFile(f.getPath()));
		assertArrayEquals(all.array(), Files.readAllBytes(new File(tmp.getRoot(), "b.bat").toPath()));
	}

	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			// The cast keeps only the low 8 bits, so values such as 0xFF and 0xA5 land as negative
			// bytes.
			b[i] = (byte) v[i];
		}
		return b;
	}
}
