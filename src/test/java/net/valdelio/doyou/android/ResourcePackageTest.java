package net.valdelio.doyou.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import net.valdelio.doyou.android.component.button.CustomImageButton;
import net.valdelio.doyou.android.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource package that aapt builds, as the code reads it. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePackageTest {

	@Test
	public void idsKeepTheGivenValuesAndCustomAttributesTheirOrder() {
		Context context = RuntimeEnvironment.getApplication();
		Resources res = context.getResources();

		// the menu container and the write-feeling panel take these layout ids as view ids
		assertEquals(0x7f03007c, R.layout.slidingmenumain);
		assertEquals(0x7f030087, R.layout.write_feeling_layout);
		assertEquals("slidingmenumain", res.getResourceEntryName(0x7f03007c));
		assertEquals("cancel", res.getResourceEntryName(0x7f0a010c));

		// CustomImageButton reads its attributes by index
		assertArrayEquals(new int[] { 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
				0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016 }, R.styleable.CustomButton);
		View panel = LayoutInflater.from(context).inflate(R.layout.write_feeling_layout, null);
		CustomImageButton cancel = (CustomImageButton) panel.findViewById(R.id.button_cancel);
		assertEquals(res.getString(R.string.cancel), cancel.getTextView().getText().toString());
	}
}
