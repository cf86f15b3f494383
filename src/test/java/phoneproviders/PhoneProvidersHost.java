package phoneproviders;

import android.content.Context;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;

/**
 * The host's part for the phone's own providers: registers the stand-ins with Robolectric, empty,
 * or seeded from stubs/phoneproviders/seed.txt for the start.
 */
public final class PhoneProvidersHost {

    public static final File SEED = new File("stubs/phoneproviders/seed.txt");

    private PhoneProvidersHost() {
    }

    public static void install() {
        PhoneProvider.reset();
        for (String authority : PhoneProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(PhoneProvider.class, authority);
        }
    }

    public static void installSeeded(Context context) throws IOException {
        install();
        PhoneSeed.load(context, SEED);
    }
}
