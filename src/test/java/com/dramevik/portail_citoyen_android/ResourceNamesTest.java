/*
 * Checks the app's resource wiring under Robolectric in three ways. The first test scans every
 * Kotlin and Java source below src/main/java and resolves each R.type.name use to the R class it
 * names: an explicit package, the file's import of R, an import of one R type, or the file's own
 * package when it is one of OWN_R. It then looks the field up by reflection. The second test pins
 * a few library and app resource ids to their entry names, and the third loads the texts in each
 * language of LANGS and compares their format arguments and _mask parts with the default texts.
 */
package com.dramevik.portail_citoyen_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The resources that aapt links from src/main/res: every R name the code uses exists, and the R
 * classes that the first commit holds keep their numeric ids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceNamesTest {

    /** The R classes that the code names without importing them: those of its own package. */
    private static final List<String> OWN_R = List.of(
            "com.dramevik.portail_citoyen_android", "com.dramevik.biometricsdkuiextensions");

    /** The masks whose texts have another name than theirs less _mask. */
    private static final Map<String, List<String>> MASKED = Map.of(
            "consigne_m_t_mask", List.of("consigne_tel", "consigne_mail"),
            "consigne_tel_mask", List.of("consigne_tel_desc"),
            "consigne_mail_mask", List.of("consigne_mail_desc"),
            "validate_method_desc_mask", List.of("validate_method_desc_email", "validate_method_desc_phone"));

    /**
     * Only the first package declaration counts; (?m) lets ^ match at every line start, so the
     * declaration is found wherever it sits in the text.
     */
    private static final Pattern PACKAGE = Pattern.compile("(?m)^\\s*package\\s+([\\w.]+)");
    /**
     * Matches a whole-line import of an R class, with or without a semicolon so Kotlin imports
     * count too; group 1 is that R's package, for example import androidx.cardview.R gives
     * androidx.cardview. Only its first match in a file is used.
     */
    private static final Pattern IMPORT_R = Pattern.compile("(?m)^\\s*import\\s+([\\w.]+)\\.R\\s*;?\\s*$");
    /**
     * Matches an import of one nested R type such as import a.b.R.string; group 1 is the package
     * and group 2 the type, whose bare uses (string.name) are searched for separately below.
     */
    private static final Pattern IMPORT_R_TYPE = Pattern.compile("(?m)^\\s*import\\s+([\\w.]+)\\.R\\.(\\w+)\\s*;?\\s*$");
    /**
     * Matches R.type.name with an optional lower-case dotted qualifier in group 1, for example
     * a.b.R.string.title gives a.b., string and title. The lookbehind stops a match from starting
     * inside an identifier or after a dot, so a use whose qualifier starts with an upper-case
     * letter is not matched at all.
     */
    private static final Pattern USE = Pattern.compile("(?<![\\w.])((?:[a-z_]\\w*\\.)*)R\\.(\\w+)\\.(\\w+)");

    @Test
    public void everyResourceNameTheCodeUsesExists() throws IOException {
        // Every path is collected inside try-with-resources because the stream from Files.walk
        // holds directory handles open until it is closed.
        Path src = root().resolve("src/main/java");
        // A sorted set, so the failure lists each missing use once per file and in a stable order.
        TreeSet<String> missing = new TreeSet<>();
        int uses = 0;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(src)) {
            files = walk.filter(p -> p.toString().endsWith(".kt") || p.toString().endsWith(".java"))
                    .toList();
        }
        for (Path file : files) {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            // A file without the text R. can hold neither an R use nor an import of an R type, so
            // it is skipped before any pattern runs.
            if (!text.contains("R.")) {
                continue;
            }
            Matcher m = PACKAGE.matcher(text);
            // A file without a package declaration gets the empty package, which is never in
            // OWN_R, so its unqualified uses are skipped unless it imports an R.
            String pkg = m.find() ? m.group(1) : "";
            m = IMPORT_R.matcher(text);
            String imported = m.find() ? m.group(1) : null;
            List<String[]> found = new ArrayList<>();
            m = USE.matcher(text);
            while (m.find()) {
                String qualifier = m.group(1).isEmpty() ? null : m.group(1).substring(0, m.group(1).length() - 1);
                // The R's package is chosen in order: the use's own qualifier, then the file's
                // imported R, then the file's package if it is one of OWN_R. For example an
                // unqualified R.string.LANGS in a file of package
                // com.dramevik.portail_citoyen_android with no R import resolves to that package.
                String rPackage = qualifier != null ? qualifier : imported != null ? imported : OWN_R.contains(pkg) ? pkg : null;
                // Uses with no resolvable R, and the platform's android.R, are not checked.
                if (rPackage == null || rPackage.equals("android")) {
                    continue;
                }
                found.add(new String[] {rPackage, m.group(2), m.group(3)});
            }
            m = IMPORT_R_TYPE.matcher(text);
            while (m.find()) {
                // Every bare type.name of an imported type, such as string.title, that is not
                // preceded by a word character or dot counts as a use. The type goes into the
                // pattern unquoted, which works because group 2 holds only word characters.
                Matcher use = Pattern.compile("(?<![\\w.])" + m.group(2) + "\\.(\\w+)").matcher(text);
                while (use.find()) {
                    found.add(new String[] {m.group(1), m.group(2), use.group(1)});
                }
            }
            // Each use is counted even when it repeats; a missing one is recorded as
            // package.R.type.name with its file relative to src/main/java.
            for (String[] use : found) {
                uses++;
                if (!exists(use[0], use[1], use[2])) {
                    missing.add(use[0] + ".R." + use[1] + "." + use[2] + " (" + src.relativize(file) + ")");
                }
            }
        }
        // Guards against a vacuous pass: if the walk or the patterns stopped finding uses, missing
        // would stay empty and the next assertion would pass.
        assertTrue("no R use found", uses > 1000);
        assertTrue("missing resources:\n" + String.join("\n", missing), missing.isEmpty());
    }

    @Test
    public void theFirstCommitsRClassesKeepTheirIds() {
        // The ids are looked up in the application's merged resource table, and
        // getResourceEntryName throws Resources.NotFoundException for an id the table does not
        // hold.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("cardBackgroundColor", res.getResourceEntryName(androidx.cardview.R.attr.cardBackgroundColor));
        assertEquals("contentPaddingTop", res.getResourceEntryName(androidx.cardview.R.attr.contentPaddingTop));
        assertEquals("cardview_light_background", res.getResourceEntryName(androidx.cardview.R.color.cardview_light_background));
        assertEquals("cardview_default_radius", res.getResourceEntryName(androidx.cardview.R.dimen.cardview_default_radius));
        // A style's entry name keeps its dots while its R field has underscores instead, hence
        // CardView.Light for CardView_Light.
        assertEquals("CardView.Light", res.getResourceEntryName(androidx.cardview.R.style.CardView_Light));
        assertEquals("view_tree_lifecycle_owner", res.getResourceEntryName(androidx.lifecycle.ktx.R.id.view_tree_lifecycle_owner));
        assertEquals("view_tree_view_model_store_owner",
                res.getResourceEntryName(androidx.lifecycle.viewmodel.ktx.R.id.view_tree_view_model_store_owner));
        // com/dramevik/mw/service/R.java (built with the connector's folders)
        assertEquals("dramevik_pki_scwebconnector_ac", res.getResourceEntryName(0x7f100005));
        // The app's own ids are written as literals, so any change to the app's resources that
        // moves one of them to another entry fails here.
        assertEquals("network_security_config", res.getResourceEntryName(0x7f140000));
        // This id is checked through its text value rather than its entry name.
        assertEquals("Portail citoyen", res.getString(0x7f110057));
    }

    /**
     * Each language of LANGS gives every text the arguments the code passes (the French ones), and
     * the part a _mask names stands in its text, whatever number the code passes (none in Arabic's
     * singular and dual).
     */
    @Test
    public void everyLanguageKeepsTheArgumentsAndTheMasks() throws IllegalAccessException {
        Context context = RuntimeEnvironment.getApplication();
        // LANGS is a comma-separated list and is pinned to exactly fr then ar, so adding a
        // language means changing this assertion too.
        String[] langs = context.getString(R.string.LANGS).split(",");
        assertEquals(List.of("fr", "ar"), List.of(langs));
        // Only positional string arguments with a single digit, such as %1$s, are compared; other
        // format specifiers are not looked at.
        Pattern argument = Pattern.compile("%\\d\\$s");
        for (String lang : langs) {
            // Each language gets a copy of the application's configuration with only the locale
            // changed, and a context built from it, so the application's own resources keep their
            // default configuration for the comparison.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(new Locale(lang));
            Resources res = context.createConfigurationContext(configuration).getResources();
            for (Field field : R.string.class.getFields()) {
                String name = field.getName();
                String text = res.getString(field.getInt(null));
                String french = context.getResources().getString(field.getInt(null));
                // The sorted argument lists must be equal, so a translation may reorder its
                // arguments but not drop, add or repeat one: %2$s then %1$s matches %1$s then
                // %2$s, but %1$s alone does not match %1$s twice.
                assertEquals(lang + " " + name, arguments(argument, french), arguments(argument, text));
                if (name.endsWith("_mask")) {
                    // A mask's whole texts come from MASKED, or else from the mask's own name less
                    // the five characters of _mask, so a foo_mask is checked against foo.
                    for (String whole : MASKED.getOrDefault(name, List.of(name.substring(0, name.length() - 5)))) {
                        // getIdentifier gives 0 for a name that does not exist, and getString then
                        // throws, so a missing whole text fails the test with an error.
                        int id = res.getIdentifier(whole, "string", context.getPackageName());
                        // Both texts get the same arguments, once with the number 3 and once with
                        // an empty number, plus a second argument 9. Lower-casing with Locale.ROOT
                        // makes the containment check ignore case without any locale's own case
                        // rules.
                        for (String number : List.of("3", "")) {
                            String full = res.getString(id, number, "9").toLowerCase(Locale.ROOT);
                            String part = res.getString(field.getInt(null), number, "9").toLowerCase(Locale.ROOT);
                            assertTrue(lang + ": " + name + " in " + whole, full.contains(part));
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the matches in order of appearance and sorts them naturally, so two texts compare
     * equal when they use the same arguments the same number of times.
     */
    private static List<String> arguments(Pattern argument, String text) {
        List<String> found = new ArrayList<>();
        Matcher m = argument.matcher(text);
        while (m.find()) {
            found.add(m.group());
        }
        found.sort(null);
        return found;
    }

    /**
     * Looks up the nested class by its binary name, package.R$type, and then its public field; a
     * missing class and a missing field both count as a missing resource.
     */
    private static boolean exists(String rPackage, String type, String name) {
        try {
            Class.forName(rPackage + ".R$" + type).getField(name);
            return true;
        } catch (ClassNotFoundException | NoSuchFieldException e) {
            return false;
        }
    }

    /** The checkout: test_config.properties names its manifest. */
    private static Path root() throws IOException {
        Properties config = new Properties();
        // The properties file is read from the test classpath, where its android_merged_manifest
        // entry gives the merged manifest's path.
        try (InputStream in = ResourceNamesTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // Three getParent calls give the directory two levels above the one holding the manifest,
        // and src/main/java is resolved against it.
        return Paths.get(config.getProperty("android_merged_manifest")).getParent().getParent().getParent();
    }
}
