/*
 * Scans src/main/res, relative to the working directory, for every resource it declares. From the
 * values folder it takes string, color, style and id items; from any other folder, one resource
 * per file, named by folder and by file name without extension; and from every file, each @+id.
 * Each name is then read by reflection from the nested R class and compared with what the runtime
 * resources resolve for the same type and name.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Every resource that res/ defines has the number that the committed R.java gives it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceNumbersTest {

	/**
	 * Group 1 is the tag kind and group 2 the name; an item of type id is recorded under type id.
	 */
	private static final Pattern VALUE = Pattern.compile("<(string|color|style|item type=\"id\")\\s+name=\"([^\"]+)\"");
	private static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

	@Test
	public void everyDefinedResourceHasItsNumberFromRJava() throws Exception {
		List<String[]> defined = new ArrayList<String[]>();
		for (File dir : new File("src/main/res").listFiles()) {
			for (File file : dir.listFiles()) {
				String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				if (dir.getName().equals("values")) {
					Matcher m = VALUE.matcher(text);
					while (m.find()) {
						// Any match whose kind starts with item becomes id, since the pattern's
						// only item form is the id one.
						String type = m.group(1).startsWith("item") ? "id" : m.group(1);
						defined.add(new String[] { type, m.group(2) });
					}
				} else {
					// The folder name serves as the nested R class, so layout/foo.xml gives field
					// foo of R$layout; replaceFirst drops everything from the first dot.
					defined.add(new String[] { dir.getName(), file.getName().replaceFirst("\\..*", "") });
				}
				Matcher ids = NEW_ID.matcher(text);
				while (ids.find()) {
					defined.add(new String[] { "id", ids.group(1) });
				}
			}
		}
		// Guards against an empty scan, such as a wrong working directory, which would otherwise
		// pass with nothing checked.
		assertTrue(defined.size() > 100);
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		for (String[] res : defined) {
			// getField throws if R has no such name, so a resource missing from R fails here
			// rather than in the comparison.
			int number = Class.forName("com.dangdang.tv.R$" + res[0]).getField(res[1]).getInt(null);
			assertEquals(res[0] + "/" + res[1], number,
					resources.getIdentifier(res[1], res[0], "com.dangdang.tv"));
		}
	}
}
