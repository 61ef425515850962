package si.meldefen.feelif.feeliflib.xml.creator;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.xml.creator.actions.Action;
import si.meldefen.feelif.feeliflib.xml.creator.actions.GoToPageAction;
import si.meldefen.feelif.feeliflib.xml.creator.sounds.CustomSoundResource;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlDocument;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlPage;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlResource;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlResources;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.InteractiveObject;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlObject;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlTile;

public class XmlCreatorManager
{
	//<editor-fold desc="variables">
	public static final int xmlFormatVersion = 1, xmlCreatorVersion = 1;
	private final static String TAG = XmlCreatorManager.class.getSimpleName();
	public String sCreatorFileExtension = "feel";
	// default public storage. Use this throughout the app unless diff. requested
	public File fExternalPublicStorage;
	// alternative private storage to be used if default not available
	private File fLocalStorage;

	//</editor-fold>

	//<editor-fold desc="constructors">

	/**
	 *  Uses the Feelif directory as default public storage and
	 *  the app's private files directory as alternative storage.
	 * @param  activityContext  Activity Context
	 */
	public XmlCreatorManager(Context activityContext)
    {
		// docsFile is only logged here.
		File docsFile = Feelif.getDirectory(Feelif.DIRECTORY.DOCUMENTS);
		fExternalPublicStorage = Feelif.getDirectory(Feelif.DIRECTORY.FEELIF);
		Log.d(TAG, docsFile.getAbsolutePath() + " , exists: " + docsFile.exists()
				+ " Writeable: " + docsFile.canWrite());
		// If creation fails, the field still points at this directory. Each operation falls back
		// to fLocalStorage on its own when its attempt here fails.
		if (!fExternalPublicStorage.exists()) {
			try {
				if(!fExternalPublicStorage.mkdirs()) {
					Log.d(TAG, "Cannot make Feelif directory in Documents. Using alternative local path instead.");
				} else {
					Log.d(TAG, "Successfully created dir structure: " + fExternalPublicStorage.getAbsolutePath());
				}
			} catch(SecurityException se) {
				Log.d(TAG, "Cannot make Feelif directory in Documents. Using alternative local path instead.");
			}
		}
		fLocalStorage = activityContext.getFilesDir();
    }

	/**
	 *  use specific external storage given as an argument
	 * @param  activityContext  Activity
	 * @param  directory        directory to use as it's external storage
	 */
	public XmlCreatorManager(Context activityContext, String directory)
    {
		fExternalPublicStorage = new File(directory);
		if (!fExternalPublicStorage.exists()) {
			try {
				if(!fExternalPublicStorage.mkdirs()) {
					Log.d(TAG, "Cannot access/create directory requested dir path. Using alternative local path instead.");
				}
			} catch(SecurityException se) {
				Log.d(TAG, "Cannot access/create directory requested dir path. Using alternative local path instead.");
			}
		}
		fLocalStorage = activityContext.getFilesDir();
    }
	//</editor-fold>


	//<editor-fold desc="save & load xmlDocument">

	/**
	 * saves a serialized XmlDocument to default external storage
	 * or to alternative local storage in case default fails
	 *
	 * @param xmlDocument
	 * @param path - name of the feelbook file before changes
	 * @param overwrite
	 * @param feelbookExists - true to save in the new feelbook format
	 * @param currentName  - used to save new feelbook if doc title changed
	 * @return true if save success
	 */
    public boolean saveCreatorDocumentXML(XmlDocument xmlDocument, String path, boolean overwrite, boolean feelbookExists, String currentName)
    {
    	// check if not null
		if (xmlDocument == null) {
    		return false;
    	}

		// External storage is tried first and fLocalStorage only if that save returns false. The
		// document may therefore end up in either place.
		if(saveCreatorDocumentXML(xmlDocument, path, overwrite, fExternalPublicStorage, feelbookExists, currentName))
		{
			Log.d(TAG, "Successfully saved with default path - " + fExternalPublicStorage.getPath());
			return true;
		}
		else
		{
			if(saveCreatorDocumentXML(xmlDocument, path, overwrite, fLocalStorage, feelbookExists, currentName))
			{
				Log.d(TAG, "Successfully saved with alternative path - " + fLocalStorage.getPath());
				return true;
			}
		}
		return false;
	}

    public boolean saveCreatorDocumentXML(XmlDocument xmlDocument, String path, boolean overwrite, boolean newFormat) {
	    // Passing path as currentName keeps the file under its existing name.
	    return saveCreatorDocumentXML(xmlDocument, path, overwrite, newFormat, path);
    }

	private boolean saveCreatorDocumentXML(XmlDocument xmlDocument, String path, boolean overwrite, File dir, boolean feelbookExists, String currentName)
	{
		// check if not null
		if (xmlDocument == null) {
			return false;
		}
		// check for document name
		else if (xmlDocument.getTitle() == null || xmlDocument.getTitle().equals(""))
		{
			return false;
		}
		// check for/create save path
		else if (!dir.exists())
		{
			if (dir.mkdirs()) {
				// ownerOnly = false grants read and write to all users, not just the app.
				dir.setWritable(true, false);
				dir.setReadable(true, false);
			} else {
				Log.d(TAG, "Path " + dir.getAbsolutePath() + " does not yet exist and cannot be made, save operation not possible");
				return false;
			}
		}

		long start = System.currentTimeMillis();
		Log.d(TAG, "saveCreatorDocumentXML: starting AT: " + start);

		boolean success = false;
		// New format: written under currentName and replaces path. Old format: written as plain
		// XML named after the title.
		if(feelbookExists) success = handleNewFormatSave(xmlDocument, path, dir, currentName);
		else success = handleOldFormatSave(xmlDocument, overwrite, dir);

		long end = System.currentTimeMillis();
		Log.d(TAG, "saveCreatorDocumentXML: ended successfully = " + success + ", AT: " + end);
		Log.d(TAG, "saveCreatorDocumentXML: ended in " + (end-start) + " ms.");
		return success;
	}

	private boolean handleOldFormatSave(XmlDocument xmlDocument, boolean overwrite, File dir) {
		// In the old format the file name is the document title, so saving under a new title
		// creates a separate file.
		File f = new File(dir.getAbsolutePath(), xmlDocument.getTitle() + "." + sCreatorFileExtension);
		if (f.exists())
		{
			if (overwrite) {
				try {
					// A failed delete is only logged, and the write below still goes ahead.
					if (!f.delete()) {
						Log.e(TAG, "Existing file could not be deleted, probably permission issue.");
					}
				} catch (Exception e) {
					Log.e(TAG, "Existing file could not be deleted, probably permission issue.");
				}
			} else {
				Log.e(TAG, "File already exists, chose not to overwrite, save operation not possible");
				return false;
			}
		}

		Serializer serializer = new Persister();
		try {
			serializer.write(xmlDocument, f);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Creator document - " +	f.getAbsolutePath()	+ " cannot be written. Exception: " + e.toString());
		}
		return false;
	}

	private boolean handleNewFormatSave(XmlDocument xmlDocument, String path, File dir, String currentName) {

		File savingFile = new File(dir.getAbsolutePath(), path + "_saving." + sCreatorFileExtension);

		// current file before changes
		File currentFile = new File(dir.getAbsolutePath(), path + "." + sCreatorFileExtension);
		File newFile = new File(dir.getAbsolutePath(), currentName + "." + sCreatorFileExtension);


		// Layout of the new format, e.g. for title "Book": a short version at 0-1, the icon
		// pointer long at 2-9, writeUTF title at 10-15 (2 length bytes + 4), then startOfIcon =
		// 16. Each stored pointer P means the next header long sits at P+1, so the byte at P
		// itself is skipped. Readers rely on this P+1 rule.
		try (RandomAccessFile randomAccessFile = new RandomAccessFile(savingFile, "rw")) {
			// lengths are in Bytes:

			// version of feelbook format:
			short versionSize = 2;
			long startOfIconByte = 0;
			long startOfResourcesByte = 0;

			// version of feelbook format
			randomAccessFile.writeShort(1);


			// insert zeros for now, they will be updated/overwritten later
			/*** startOfIcon ***/
			// pointer to the icon = 8 bytes
			randomAccessFile.writeLong(startOfIconByte);

			/*** the title ***/
			// string title
			randomAccessFile.writeUTF(currentName);

			/*** the iconBitmapBlob ***/
			// startOfIcon
			startOfIconByte = randomAccessFile.getFilePointer();
			// update pointer to the icon (right after the version)
			randomAccessFile.seek(versionSize);
			randomAccessFile.writeLong(startOfIconByte);

			// placeholder for the pointer to the resources
			randomAccessFile.seek(startOfIconByte + 1);
			randomAccessFile.writeLong(0);

			/*** the iconBitmapBlob ***/
			// existing icon
			if(xmlDocument.getIconBytes() != null && xmlDocument.getIconBytes().length > 0) {
				// icon blob
				randomAccessFile.write(xmlDocument.getIconBytes());
				// With an N-byte icon written from 25, 25+N is stored. The byte at 25+N is skipped
				// and the end-of-resources long goes at 26+N.
				startOfResourcesByte = randomAccessFile.getFilePointer();
			} else {
				// With no icon the pointer is stored one less than the file pointer: 24 in the
				// example. getFeelBookIcon then computes 24 - 25 = -1 and returns null, and the
				// end-of-resources long lands at 25 with no skipped byte.
				startOfResourcesByte = randomAccessFile.getFilePointer() - 1;
			}

			// update pointer to the resources
			randomAccessFile.seek(startOfIconByte + 1);
			randomAccessFile.writeLong(startOfResourcesByte);

			/*** resources ***/
			//insert fake resources end pointer
			randomAccessFile.seek(startOfResourcesByte + 1);

			//fix pointer count for all resources
			recheckAllPointers(xmlDocument);

			// end of resources pointer = 8 bytes
			randomAccessFile.writeLong(0);

			long endByte = 0;
			if (xmlDocument.getXmlResources() != null) {
				Iterator iterator = xmlDocument.getXmlResources().entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, XmlResource> pairs = (Map.Entry)iterator.next();
					Log.d(TAG, "saveCreatorDocumentXML: found " + pairs.getKey());
				}
			}
			if(xmlDocument.getXmlResources() != null && xmlDocument.getXmlResources().size() > 0) {
				Log.d(TAG, "saveCreatorDocumentXML: foundXmlResources");
				Iterator iterator = xmlDocument.getXmlResources().entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, XmlResource> pairs = (Map.Entry<String, XmlResource>) iterator.next();
					XmlResource xmlResource = pairs.getValue();
					Log.d(TAG, "saveCreatorDocumentXML: xmlResource = " + xmlResource.getName());
					File tempFile = xmlResource.getTempFilePointer();
					if(tempFile != null) {
						Log.d(TAG, "saveCreatorDocumentXML: new XmlResource detected.");
						// set pointer to the start of the new resource
						long start = randomAccessFile.getFilePointer();
						// Resource offsets are absolute positions in the saved file.
						// getFeelBookResource seeks to them directly.
						xmlResource.setStartByte(start);
						// paste the new resource here
						try (FileInputStream in = new FileInputStream(tempFile)) {
							byte[] b = new byte[1024];
							int bytesRead;
							while ((bytesRead = in.read(b)) > 0) {
								randomAccessFile.write(b, 0, bytesRead);
							}
						}
						// calculate byteLength
						long byteLength = randomAccessFile.getFilePointer() - start;
						xmlResource.setByteLength(byteLength);
					} else {
						if(currentFile.exists()) {
							Log.d(TAG, "saveCreatorDocumentXML: old XmlResource detected.");
							try (RandomAccessFile curFile = new RandomAccessFile(currentFile, "r")) {
								// use seek to set pointer to the start of the old resource
								long start = xmlResource.getStartByte();
								// startByte and byteLength still describe positions in
								// currentFile. That file must therefore exist until every old
								// resource has been copied, which is why it is only deleted after
								// this loop.
								int byteLength = (int) xmlResource.getByteLength();
								curFile.seek(start);
								// pointer of the new resource
								long newStart = randomAccessFile.getFilePointer();
								// The old offset has already been read into start. Only now is it
								// replaced by the offset in the new file.
								xmlResource.setStartByte(newStart);
								byte[] b = new byte[1024];
								while (byteLength > 0) {
									int bytesRead = curFile.read(b, 0, Math.min(1024, byteLength));
									if (bytesRead <= 0) break;

									randomAccessFile.write(b, 0, bytesRead);
									byteLength -= 1024;
								}
								// update XmlResource byteLength - this may not be the same
								xmlResource.setByteLength(randomAccessFile.getFilePointer() - newStart);
							}
						} else {
							Log.e(TAG, "saveCreatorDocumentXML: failed to gain and save resources");
							randomAccessFile.close();
							deleteFile(savingFile, true);
							return false;
						}
					}
					Log.d(TAG, "saveCreatorDocumentXML: saved XmlResource: " + xmlResource.getName());
				}

				// end of the resources
				endByte = randomAccessFile.getFilePointer();
			} else {
				// With no resources endByte is one less than the file pointer, so the XML written
				// at endByte + 1 starts right after the end-of-resources long.
				endByte = randomAccessFile.getFilePointer() - 1;
			}

			// go back and update end of resources pointer
			randomAccessFile.seek(startOfResourcesByte + 1);
			randomAccessFile.writeLong(endByte);

			/*** actual xmlDocument content ***/

			// back to the end of the document
			randomAccessFile.seek(endByte + 1);

			// first we will serialize it to temp file

			// check if directory exists
			File tempXmlDirectory = new File(dir + File.separator + "temp");
			if(!tempXmlDirectory.exists()) Log.d(TAG, "saveCreatorDocumentXML: tempXmlDirectory does not exist, creating... success ? " + tempXmlDirectory.mkdir());

			File serializedTempFile = new File(tempXmlDirectory, path + "_saving." + sCreatorFileExtension);

			deleteFile(serializedTempFile, true);

			// The serialized XML and the in-memory document get currentName, as the header above
			// did.
			xmlDocument.setTitle(currentName);

			Serializer serializer = new Persister();
			serializer.write(xmlDocument, serializedTempFile);


			// get the temp file contents and paste it here
			try (FileInputStream in = new FileInputStream(serializedTempFile)) {
				byte[] b = new byte[1024];
				int bytesRead;
				while ((bytesRead = in.read(b)) > 0) {
					randomAccessFile.write(b, 0, bytesRead);
				}
			}

			deleteFile(serializedTempFile, true);

			// When the name is unchanged, the old file is removed so the renamed one can take its
			// place. With a changed name the old file is left as it is.
			if(currentFile.equals(newFile)) deleteFile(currentFile, true);

			// All writing goes to path_saving.feel. A save that throws before this point leaves
			// currentFile unchanged.
			if (!savingFile.renameTo(newFile)) {
				Log.e(TAG, "saveCreatorDocumentXML: could not rename " + savingFile.getName());
				return false;
			}

			// The resources' new offsets are in newFile, so the document reads them from there.
			xmlDocument.setFileName(newFile.getName());
			return true;

		} catch (FileNotFoundException fileNotFound) {
			Log.e(TAG, "fileNotFound: " + fileNotFound.getMessage());
		} catch (IOException ioException) {
			Log.e(TAG,"IOException: " + ioException.getMessage());
		} catch (Exception exception) {
			Log.e(TAG,"Exception: " + exception.getMessage());
		}

		// Reached only through the catch blocks. It removes the partly written working file.
		deleteFile(savingFile, true);

		return false;
	}

	/**
	 * Counts are reset and rebuilt from every page object, tile and action sound. Pruning runs
	 * only after all references are counted. A missing XmlResources is replaced with an empty one,
	 * so later null checks in the save see a non-null map.
	 */
	private void recheckAllPointers(XmlDocument xmlDocument) {
		if(xmlDocument.getXmlResources() == null) xmlDocument.setXmlResources(new XmlResources());

		xmlDocument.getXmlResources().resetAllPointers();
		// for each page/screen
		for (XmlPage xmlPage : xmlDocument.getXmlPages()) {
			// for each object
			for (XmlObject xmlObject : xmlPage.getXmlObjects()) {
				// has custom sound
				if(xmlObject.getSoundResource() instanceof CustomSoundResource) {
					Log.d(TAG, "recheckAllPointers: found object with customSoundResource");
					CustomSoundResource csr = (CustomSoundResource) xmlObject.getSoundResource();
					String resourceName = csr.getSoundFile().getXmlResourceName();
					if(resourceName != null && resourceName.length() > 0) {
						Log.d(TAG, "recheckAllPointers: incrementing resource: " + resourceName);
						xmlDocument.getXmlResources().get(resourceName).incrementPointerCount();
					}
				}
				if(xmlObject instanceof XmlTile) {
					Log.d(TAG, "recheckAllPointers: found object type XmlTile");
					XmlTile xmlTile = (XmlTile) xmlObject;
					String resourceName = xmlTile.getXmlResourceName();
					if(resourceName != null && resourceName.length() > 0) {
						Log.d(TAG, "recheckAllPointers: incrementing resource: " + resourceName);
						xmlDocument.getXmlResources().get(resourceName).incrementPointerCount();
					}
				}


				Map<InteractiveObject.EVENT_TYPE, Action> actions = xmlObject.getActions();
				for (Map.Entry<InteractiveObject.EVENT_TYPE, Action> entry : actions.entrySet()) {
					// if event has custom sound
					GoToPageAction gtpa = (GoToPageAction) entry.getValue();
					if(gtpa.getSoundResource() instanceof CustomSoundResource) {
						CustomSoundResource csr = (CustomSoundResource) gtpa.getSoundResource();
						String resourceName = csr.getSoundFile().getXmlResourceName();
						if(resourceName != null && resourceName.length() > 0) {
							Log.d(TAG, "recheckAllPointers: incrementing resource: " + resourceName);
							xmlDocument.getXmlResources().get(resourceName).incrementPointerCount();
						}
					}
				}
			}
		}
		xmlDocument.getXmlResources().removeNotNeededResources();
		Log.d(TAG, "recheckAllPointers: " + xmlDocument.getXmlResources().getPointersLog());
	}

	/**
	 * Returns false only for an existing file with overwrite false. A failed delete still returns
	 * true.
	 */
	private boolean deleteFile(File f, boolean overwrite) {
		if (f.exists())
		{
			if (overwrite) {
				try {
					if (!f.delete()) {
						Log.e(TAG, "Existing file could not be deleted, probably permission issue.");
					}
				} catch (Exception e) {
					Log.e(TAG, "Existing file could not be deleted, probably permission issue.");
				}
			} else {
				Log.e(TAG, "File already exists, chose not to overwrite, save operation not possible");
				return false;
			}
		}
		return true;
	}
    
    /**
     * loads a serialized XMLDocument, given a save path and a filename.
     *
     * @param path
     * @param fileName
     * @return
     */
    public XmlDocument loadCreatorDocumentXML(String path, String fileName)
    {
    	// check path format
    	if(path == null || fileName == null || path.equals("") || fileName.equals("")) {
    		return null;
    	} else {
			File dir = new File(path);
			return loadCreatorDocumentXML(dir, fileName);
		}

	}

	public XmlDocument loadCreatorDocumentXML(String fileName)
	{
		// Falls back to fLocalStorage on any null, including a file that exists but fails to
		// parse.
		XmlDocument xmlDocument = loadCreatorDocumentXML(fExternalPublicStorage, fileName);
		if(xmlDocument == null)
		{
			Log.d(TAG, "Attempting to load from alternative path - " + fLocalStorage.getPath());
			xmlDocument = loadCreatorDocumentXML(fLocalStorage, fileName);
		}
		return xmlDocument;
	}

	private XmlDocument loadCreatorDocumentXML(File dir, String fileName)
	{
		XmlDocument xml = null;
		// check if path exists
		if(!dir.exists()) {
			Log.e(TAG, "Loading path does not exist");
			return null;
		}

		// check if file exists
		File f = new File(dir.getAbsolutePath(), fileName + "." + sCreatorFileExtension);
		// Zero-length files are rejected here. isFileNewFeelBookFormat reports an empty file as
		// new format.
		if (!f.exists() || f.length() == 0) {
			Log.e(TAG, "Loading file does not exist or it is 0B.");
			return null;
		}

		if(isFileNewFeelBookFormat(f)) {
			Log.d(TAG, "loadCreatorDocumentXML: new feelbook format detected");
			File tempXmlFile = new File(Feelif.getDirectory(Feelif.DIRECTORY.FEELIF_TEMP),
					fileName + "_loading." + sCreatorFileExtension);
			xml = readFeelFileFormat(f, tempXmlFile);
		} else {
			Log.d(TAG, "loadCreatorDocumentXML: old feelbook format detected");
			xml = readOldFeelFileFormat(f);
		}

		return xml;
	}

	/**
     * compares beginning of .feel document to current start tag ('<xmlDocument') that indicates
	 * old format of saving.
     * @param feelbook
     * @return
     */
    public static boolean isFileNewFeelBookFormat(File feelbook) {
		// Only the first line is read. Old files are plain XML whose first line holds the
		// <xmlDocument tag; anything else counts as the binary format.
		try (FileInputStream fis = new FileInputStream(feelbook);
			 BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
			String line = reader.readLine();
			if (line != null) {
				Log.d(TAG, "isFileNewFeelBookFormat: string is: " + line);
				String curStartTag = "<xmlDocument";   // length = 12 B
				return !line.contains(curStartTag);
			} else {
				Log.e(TAG, "isFileNewFeelBookFormat: readEverything.");
				// No line at all (empty file) is reported as new format.
				return true;
			}
		}catch (FileNotFoundException fileNotFound) {
			Log.e(TAG, "fileNotFound: " + fileNotFound.getMessage());
		} catch (IOException ioException) {
			Log.e(TAG,"IOException: " + ioException.getMessage());
		}

		// If the file can't be opened or read, false is returned, so callers fall back to the old
		// XML path.
		return false;
	}

	private XmlDocument readOldFeelFileFormat(File feelbook) {
		Serializer serializer = new Persister();

		XmlDocument xml = null;
		try {
			xml = serializer.read(XmlDocument.class, feelbook, false);
		} catch (Exception e) {
			Log.e(TAG, "Could not read and deserialize file: "
					+ feelbook
					.getAbsolutePath()
					+ " Exception: " + e.toString());
			e.printStackTrace();
			return null;
		}

		// set file name
		xml.setFileName(feelbook.getName());
		return xml;
	}

	public String getFeelBookName(Locale locale, File feelbook) {
	    // replace removes every ".feel" in the name, not only the suffix: "a.feel.feel" gives "a".
	    String fileName = feelbook.getName().replace(".feel", "");

		if(isFileNewFeelBookFormat(feelbook)) {


			try (RandomAccessFile randomAccessFile = new RandomAccessFile(feelbook, "r")) {
				// version of feelbook format
				randomAccessFile.readShort();

				// pointer to icon
				randomAccessFile.readLong();

				// string title
				return randomAccessFile.readUTF();

			} catch (FileNotFoundException fileNotFound) {
				Log.e(TAG, "fileNotFound: " + fileNotFound.getMessage());
			} catch (IOException ioException) {
				Log.e(TAG, "IOException: " + ioException.getMessage());
				Log.d(TAG, "getFeelBookName: returning the name of FEEL file.");
				return fileName;
			}
		}

		Log.d(TAG, "getFeelBookName: returning the name of FEEL file.");
		return fileName;
	}


	public byte[] getFeelBookIcon(File feelbook) {

		byte[] icon;

		if(isFileNewFeelBookFormat(feelbook)) {

			try (RandomAccessFile randomAccessFile = new RandomAccessFile(feelbook, "r")) {
				// version of feelbook format
				randomAccessFile.readShort();

				// pointer to icon
				long startOfIconByte = randomAccessFile.readLong();

				// set pointer to icon
				randomAccessFile.seek(startOfIconByte + 1L);

				// calculate length of icon
				long startOfResourcesByte = randomAccessFile.readLong();
				// This is -1 when no icon was saved, and that case is rejected below.
				long iconByteCount = startOfResourcesByte - randomAccessFile.getFilePointer();
				if (iconByteCount < 0
						|| iconByteCount > randomAccessFile.length() - randomAccessFile.getFilePointer()
						|| iconByteCount > Integer.MAX_VALUE) {
					Log.e(TAG, "getFeelBookIcon: invalid icon length " + iconByteCount);
					return null;
				}
				int iconLength = (int) iconByteCount;

				icon = new byte[iconLength];

				randomAccessFile.read(icon, 0, iconLength);

				return icon;

			} catch (FileNotFoundException fileNotFound) {
				Log.e(TAG, "fileNotFound: " + fileNotFound.getMessage());
			} catch (IOException ioException) {
				Log.e(TAG, "IOException: " + ioException.getMessage());
				return null;
			}
		}

		return null;
	}


	public byte[] getFeelBookResource(File feelbook, long resourceStart, int resourceLength)  {
		byte[] resource;

		if(isFileNewFeelBookFormat(feelbook)) {

			try (RandomAccessFile randomAccessFile = new RandomAccessFile(feelbook, "r")) {

				// resourceStart is an absolute file offset, as stored by the save.
				if (resourceStart < 0 || resourceLength < 0
						|| resourceLength > randomAccessFile.length() - resourceStart) {
					Log.e(TAG, "getFeelBookResource: invalid resource bounds " + resourceStart + ", " + resourceLength);
					return null;
				}

				// set pointer to resource start
				randomAccessFile.seek(resourceStart);

				resource = new byte[resourceLength];

				randomAccessFile.read(resource, 0, resourceLength);

				return resource;

			} catch (FileNotFoundException fileNotFound) {
				Log.e(TAG, "fileNotFound: " + fileNotFound.getMessage());
			} catch (IOException ioException) {
				Log.e(TAG, "IOException: " + ioException.getMessage());
				return null;
			}
		}

		return null;
	}

	/**
	 *
	 * @param feelbook - original file
	 * @param tempXmlFile - temporary file to store the XML as
	 *
	 * @return
	 */
	private XmlDocument readFeelFileFormat(File feelbook, File tempXmlFile) {

		try (RandomAccessFile randomAccessFile = new RandomAccessFile(feelbook, "r")) {
			// version of feelbook format
			randomAccessFile.readShort();

			// skip the title
			long startOfIconByte = randomAccessFile.readLong();
			// Follows the same P+1 rule as the writer: each pointer is read, then the next long is
			// taken one byte past it.
			randomAccessFile.seek(startOfIconByte + 1L);

			// skip the icon
			long startOfResourcesByte = randomAccessFile.readLong();
			randomAccessFile.seek(startOfResourcesByte + 1L);

			// skip the resources
			long endOfResourcesByte = randomAccessFile.readLong();
			randomAccessFile.seek(endOfResourcesByte + 1L);

			// Everything after the end-of-resources long up to EOF is the serialized XmlDocument.
			long xmlByteCount = randomAccessFile.length() - randomAccessFile.getFilePointer();
			if (xmlByteCount < 0 || xmlByteCount > Integer.MAX_VALUE) {
				Log.e(TAG, "readFeelFileFormat: invalid document length " + xmlByteCount);
				return null;
			}
			byte[] XMLbytes = new byte[(int) xmlByteCount];
			Log.d(TAG, "readFeelFileFormat: reading from " + randomAccessFile.getFilePointer());
			randomAccessFile.readFully(XMLbytes);
			try (FileOutputStream fos = new FileOutputStream(tempXmlFile)) {
				fos.write(XMLbytes);
			}
			Serializer serializer = new Persister();
			Log.d(TAG, "readFeelFileFormat: serializer started. ");
			XmlDocument xml = null;
			try {
				// strict = false lets Simple XML skip elements and attributes that XmlDocument
				// doesn't map.
				xml = serializer.read(XmlDocument.class, tempXmlFile, false);
			} catch (Exception e2) {
				Log.d(TAG, "Could not read and deserialize file: "
						+ tempXmlFile
						.getAbsolutePath()
						+ " Exception: " + e2.toString());
				e2.printStackTrace();
				return null;
			}

			// keep the original file name
			xml.setFileName(feelbook.getName());
			Log.d(TAG, "readFeelFileFormat: reading completed.");
			return xml;

		} catch (FileNotFoundException fileNotFound) {
			Log.e(TAG, "fileNotFound: " + fileNotFound.getMessage());
		} catch (IOException ioException) {
			Log.e(TAG, "IOException: " + ioException.getMessage());
			return null;
		}
		return null;
	}

    /**
     * lists all creator documents in a folder
     * @return List<String>
     */
    public LinkedList<String> listCreatorDocuments()
    {
    	// Falls back to fLocalStorage when the external list is null (missing directory) or empty.
    	LinkedList<String> list = listCreatorDocuments(fExternalPublicStorage);
		
		// if default public storage failed to deliver list - return or error occurred
		if(list == null || list.isEmpty())
		{
			Log.d(TAG, "Attempting to list alternative path - " + fLocalStorage.getPath());
			list = listCreatorDocuments(fLocalStorage);
		}

		return list;
	}
	
    /**
     * lists all creator documents in a folder
     * @param path
     * @return LinkedList<String>
     */
    public LinkedList<String> listCreatorDocuments(String path)
    {
        File dir = new File(path);
        return listCreatorDocuments(dir);
    }

	private LinkedList<String> listCreatorDocuments(File dir)
	{
		// check if path exists
	    if (!dir.exists())
	    {
	        Log.e(TAG, "Search path is invalid, does not exist, returning null");
	        return null;
	    }

	    // list all files
	    File[] files = dir.listFiles();
	    
	    // make a list of results
	    LinkedList<String> fileList = new LinkedList<>();
	    
	    boolean isCreatorDocument = false;
	    if (files != null) for(File f : files) {
	        // Matches names ending in "feel" with no dot check, so "_saving.feel" working files
	        // are listed too.
	        if (f.isFile() && f.getPath().endsWith(sCreatorFileExtension))
	        {
	            isCreatorDocument = true;
	        }
	        else
	        {
	            isCreatorDocument = false;
	        }

	        // in case of a creator document, add its name without extension
	        if (isCreatorDocument)
	        {
				String fileName = f.getName();
				int pos = fileName.lastIndexOf(".");
				// pos > 0 keeps names that start with their only dot, such as ".feel", whole.
				if (pos > 0) {
					fileName = fileName.substring(0, pos);
				}

				fileList.add(fileName);
	        }
	    }
	    
	    return fileList;
	}
	
    public void deleteAllCreatorDocuments()
    {
    	// Clears both storages, not just the one that would be used for saving.
    	deleteAllCreatorDocuments(fExternalPublicStorage);
		deleteAllCreatorDocuments(fLocalStorage);
    }

	public void deleteAllCreatorDocuments(String path)
	{
		File dir = new File(path);
		deleteAllCreatorDocuments(dir);
	}

	private void deleteAllCreatorDocuments(File dir) {
		
		// check if path exists
	    if (!dir.exists())
	    {
	        Log.d(TAG, "Delete path is invalid-does not exist - " + dir.getPath());
	    }
	    else
	    {
		    // list all files
		    File[] files = dir.listFiles();
		
		    boolean isCreatorDocument = false;
		    if (files != null) for(File f : files) {
		        if (f.isFile() && f.getPath().endsWith(sCreatorFileExtension))
		        {
		            isCreatorDocument = true;
		        }
		        else
		        {
		            isCreatorDocument = false;
		        }
		
		        // in case of a creator document
		        if (isCreatorDocument) f.delete();
		    }
	    }
	}
	
    /**
     * delete creator document specified by filename from default or alternative path
     * @param fileName
     * @return true if delete success
     */
    public boolean deleteCreatorDocument(String fileName)
    {
    	// Succeeds if the file was removed from either storage. It is tried at fLocalStorage only
    	// when the external delete fails.
    	boolean deleted = deleteCreatorDocument(fileName, fExternalPublicStorage);
    	if(!deleted)
    	{
    		Log.d(TAG, "Attempting to delete at alternative path - " + fLocalStorage.getPath());
    		deleted = deleteCreatorDocument(fileName, fLocalStorage);
    	}
			
    	return deleted;
    }
    
    /**
     * delete creator document specified by fileName from path
     * @param fileName
     * @param path
     * @return true if delete success
     */
    public boolean deleteCreatorDocument(String fileName, String path)
    {
		File dir = new File(path);
		return deleteCreatorDocument(fileName, dir);
	}

	private boolean deleteCreatorDocument(String fileName, File dir) {
		// check if path exists
	    if (!dir.exists())
	    {
	        Log.e(TAG, "Delete path is invalid-does not exist - " + dir.getPath());
	        return false;
	    }

	    // check if file exists
	    File f = new File(dir.getAbsolutePath(), fileName + "." + sCreatorFileExtension);
	    if (!f.exists())
	    {
	        Log.e(TAG, "Deleting file " + f.getName() + " not possible, does not exist.");
	        return false;
	    }
	    
	    boolean deleted = false;
	    try
	    {
	        deleted = f.delete();
	    }
	    catch (Exception e1)
	    {
	        Log.e(TAG, "Could not delete file: " + f
	        		.getAbsolutePath()
	        		+ " Exception: "
	        		+ e1.toString());
	    }

	    return deleted;
	}
    
}
