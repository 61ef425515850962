/*
 * Round-trips the shared feelbook through the collection's storage: saving writes a .feel file
 * named after the title, which is then listed, gives a decodable icon, loads back as an equal but
 * separate document with its picture bytes, and can be deleted. The old plain-XML format loads the
 * same way. A second test renames a saved feelbook and opens it by its file Uri.
 */
package si.meldefen.feelif.feeliflib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;

import si.meldefen.feelif.examples.FeelbookReaderActivity;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlDocument;

@RunWith(RobolectricTestRunner.class)
public class DrawingObjectCollectionTest {

    /**
     * Both tests work on the object getInstance returns, so the current document that
     * FeelbookFixture.save sets is the one getCurrentDocument reads here.
     */
    private final DrawingObjectCollection collection = DrawingObjectCollection.getInstance();
    private FeelbookReaderActivity creator;

    @Before
    public void startCreator() {
        // A reader started with no title serves as the Context the fixture builds and saves the
        // feelbook with.
        creator = FeelbookFixture.startReader(null);
    }

    @Test
    public void savedFeelbookIsListedOpenedAndDeleted() throws Exception {
        XmlDocument tour = FeelbookFixture.tour(creator);
        FeelbookFixture.save(tour);
        File file = new File(Feelif.getDirectory(Feelif.DIRECTORY.FEELIF), "Tour.feel");
        assertTrue(file.exists());
        assertEquals(Collections.singletonList("Tour"), collection.getXmlCreatorManager().listCreatorDocuments());
        assertNotNull(BitmapFactory.decodeByteArray(collection.getXmlCreatorManager().getFeelBookIcon(file), 0,
                collection.getXmlCreatorManager().getFeelBookIcon(file).length));

        collection.load("Tour");
        XmlDocument loaded = collection.getCurrentDocument();
        // load builds a new document rather than handing back the saved one, so equality is
        // checked through the serialized XML instead.
        assertNotSame(tour, loaded);
        assertEquals(3, loaded.getXmlPages().size());
        assertEquals(4, loaded.getXmlPage(0).getXmlObjects().size());
        assertEquals(xml(tour), xml(loaded));
        // The picture resource survives the trip byte for byte, compared with the PNG the fixture
        // wrote to the cache.
        assertArrayEquals(Files.readAllBytes(new File(creator.getCacheDir(), "tile.png").toPath()),
                DrawingObjectCollection.getResourceByteArray(loaded, "tile.png"));

        collection.loadDocumentTitles();
        // deleteDocument takes an index into documentTitles, so loadDocumentTitles has to fill
        // that list first.
        collection.deleteDocument(collection.documentTitles.indexOf("Tour"));
        assertFalse(file.exists());
        assertTrue(collection.getXmlCreatorManager().listCreatorDocuments().isEmpty());

        // the old format is the document's plain XML
        assertTrue(collection.getXmlCreatorManager().saveCreatorDocumentXML(tour, "Tour", true, false));
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            assertTrue(reader.readLine().startsWith("<xmlDocument"));
        }
        // load reads the plain-XML file just as it reads the new format.
        collection.load("Tour");
        assertNotSame(tour, collection.getCurrentDocument());
        assertEquals(xml(tour), xml(collection.getCurrentDocument()));
    }

    @Test
    public void aFeelbookSavedUnderANewNameIsCalledSoKeepsItsPictureAndOpensByItsUri() throws Exception {
        FeelbookFixture.save(FeelbookFixture.tour(creator));
        FeelbookFixture.startReader(FeelbookFixture.TITLE);
        XmlDocument opened = collection.getCurrentDocument();
        assertTrue(collection.saveAllAs(opened, "Tour", "Izlet na Šmarno goro"));
        File renamed = new File(Feelif.getDirectory(Feelif.DIRECTORY.FEELIF), "Izlet na Šmarno goro.feel");
        // The name read back from the renamed file keeps the non-ASCII characters of the new
        // title.
        assertEquals("Izlet na Šmarno goro", collection.getXmlCreatorManager().getFeelBookName(Locale.ENGLISH, renamed));
        assertArrayEquals(Files.readAllBytes(new File(creator.getCacheDir(), "tile.png").toPath()),
                DrawingObjectCollection.getResourceByteArray(opened, "tile.png"));

        collection.load(Uri.fromFile(renamed));
        assertNotSame(opened, collection.getCurrentDocument());
        assertEquals("Izlet na Šmarno goro", collection.getCurrentDocument().getTitle());
    }

    /**
     * Serializes with Simple XML's Persister so that two separate document objects can be compared
     * by content.
     */
    private static String xml(XmlDocument document) throws Exception {
        StringWriter writer = new StringWriter();
        new Persister().write(document, writer);
        return writer.toString();
    }
}
