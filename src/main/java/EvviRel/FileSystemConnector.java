package EvviRel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A data log file will be saved cyclically ordered in this directory and an
 * data image file aboutall data. Each time an application
 * wins via the connector sends data images, the latest image are overwritten.
 * This will also continuously write a log file increments it, if a file too
 * large would be. <i>The maximum file size is determined by the type of file
 * system at its instantiation (32 GB on NTFS, otherwise 2 GB) or by the given
 * maximum size. This should solve the problem, huge, difficult-to-handle
 * files.</i>
 */
public class FileSystemConnector extends LoggingConnector {

	// declaration
	private String folder, logFileName, imageFileName;
	private int maxFileSizeMb = -1;
	private char separator;
	private eImageOutputFormat outputFormat;
	private eEncryptionMode encryptionMode = eEncryptionMode.OFF;
	private String encryptionKey = "";
	private boolean rollOver = false;
	private ByteCipher cipher = null;

	// --> Constructor Section

	/**
	 * An incremental data log and a data image is made in this folder.
	 * 
	 * @param Folder Folder to store the data.
	 * @param ConnectorName Name of the Connector.
	 * @param Separator Separator Character for Log-, Image file
	 * @param LogEnabled Entry in the log file enabled?
	 * @param ImageEnabled Entry in the image file enabled?
	 */
	public FileSystemConnector(String Folder, String ConnectorName, char Separator,
			boolean LogEnabled, boolean ImageEnabled) {

		// check parameters
		if ((Folder == null) || Folder.isEmpty() || (ConnectorName == null)
				|| ConnectorName.isEmpty()) {
			throw new IllegalArgumentException("Argument FolderName or ConnectorName empty!");
		}

		this.folder = Folder;

		// create the folder
		if (new File(this.folder).exists() == false) {
			new File(this.folder).mkdirs();
		}

		// set default max size (32 GB on NTFS, otherwise 2 GB)
		try {
			Path path = Paths.get(this.folder);
			FileStore fs = Files.getFileStore(path);
			if (fs.type().toUpperCase().indexOf("NTFS") >= 0) {
				// The field still holds its initial -1 here, so this branch always yields 32 *
				// 1024 = 32768 MB, and the else branch always yields 2048 MB.
				maxFileSizeMb = this.maxFileSizeMb <= 0 ? 32 * 1024 : this.maxFileSizeMb;
			} else {
				maxFileSizeMb = this.maxFileSizeMb > 0 && this.maxFileSizeMb <= 2 * 1024
						? this.maxFileSizeMb : 2 * 1024;
			}
		} catch (Exception e) {
			// If the file store cannot be queried, for example because mkdirs failed, the smaller
			// 2048 MB limit is used.
			maxFileSizeMb = 2 * 1024;
		}

		// set properties
		this.separator = Separator;
		this.connectorName = ConnectorName;
		this.logEnabled = LogEnabled;
		this.periodicCheckEnabled = false;
		this.imageEnabled = ImageEnabled;
		this.outputFormat = eImageOutputFormat.dat; // use datFile
		this.encryptionMode = eEncryptionMode.OFF; // no encryption

	}

	/**
	 * An incremental data log and a data image is made in this folder.
	 * 
	 * @param Folder Folder to store the data.
	 * @param ConnectorName Name of the Connector.
	 * @param Separator Separator Character for Log-, Image file
	 * @param LogEnabled Entry in the log file enabled?
	 * @param ImageEnabled Entry in the image file enabled?
	 * @param OutputFormat selected the output format (dat or xml).
	 */
	public FileSystemConnector(String Folder, String ConnectorName, char Separator,
			boolean LogEnabled, boolean ImageEnabled, eImageOutputFormat OutputFormat) {

		// check parameters
		if ((Folder == null) || Folder.isEmpty() || (ConnectorName == null)
				|| ConnectorName.isEmpty()) {
			throw new IllegalArgumentException("Argument FolderName or ConnectorName empty!");
		}

		this.folder = Folder;

		// create the folder
		if (new File(this.folder).exists() == false) {
			new File(this.folder).mkdirs();
		}

		// set default max size (32 GB on NTFS, otherwise 2 GB)
		try {
			Path path = Paths.get(this.folder);
			FileStore fs = Files.getFileStore(path);
			if (fs.type().toUpperCase().indexOf("NTFS") >= 0) {
				maxFileSizeMb = this.maxFileSizeMb <= 0 ? 32 * 1024 : this.maxFileSizeMb;
			} else {
				maxFileSizeMb = this.maxFileSizeMb > 0 && this.maxFileSizeMb <= 2 * 1024
						? this.maxFileSizeMb : 2 * 1024;
			}
		} catch (Exception e) {
			maxFileSizeMb = 2 * 1024;
		}

		// set properties
		this.separator = Separator;
		this.connectorName = ConnectorName;
		this.logEnabled = LogEnabled;
		this.periodicCheckEnabled = false;
		this.imageEnabled = ImageEnabled;
		this.outputFormat = OutputFormat; // dat or xml file
		this.encryptionMode = eEncryptionMode.OFF; // no encryption

	}

	/**
	 * An incremental data log and a data image is made in this folder.
	 * 
	 * @param Folder Folder to store the data.
	 * @param ConnectorName Name of the Connector.
	 * @param Separator Separator Character for Log-, Image file
	 * @param LogEnabled Entry in the log file enabled?
	 * @param ImageEnabled Entry in the image file enabled?
	 * @param OutputFormat selected the output format (dat or xml).
	 * @param Key encryption key.
	 */
	public FileSystemConnector(String Folder, String ConnectorName, char Separator,
			boolean LogEnabled, boolean ImageEnabled, eImageOutputFormat OutputFormat, String Key) {

		// check parameters
		if ((Folder == null) || Folder.isEmpty() || (ConnectorName == null)
				|| ConnectorName.isEmpty()) {
			throw new IllegalArgumentException("Argument FolderName or ConnectorName empty!");
		}

		this.folder = Folder;

		// create the folder
		if (new File(this.folder).exists() == false) {
			new File(this.folder).mkdirs();
		}

		// set default max size (32 GB on NTFS, otherwise 2 GB)
		try {
			Path path = Paths.get(this.folder);
			FileStore fs = Files.getFileStore(path);
			if (fs.type().toUpperCase().indexOf("NTFS") >= 0) {
				maxFileSizeMb = this.maxFileSizeMb <= 0 ? 32 * 1024 : this.maxFileSizeMb;
			} else {
				maxFileSizeMb = this.maxFileSizeMb > 0 && this.maxFileSizeMb <= 2 * 1024
						? this.maxFileSizeMb : 2 * 1024;
			}
		} catch (Exception e) {
			maxFileSizeMb = 2 * 1024;
		}

		// set properties
		this.separator = Separator;
		this.connectorName = ConnectorName;
		this.logEnabled = LogEnabled;
		this.periodicCheckEnabled = false;
		this.imageEnabled = ImageEnabled;
		this.outputFormat = OutputFormat; // dat or xml file
		this.encryptionKey = Key;
		// Encryption is on only when a non-empty key was passed. The cipher itself is created
		// later by writeLog and writeDataImage.
		this.encryptionMode = this.encryptionKey == null || this.encryptionKey.isEmpty() ? eEncryptionMode.OFF : eEncryptionMode.ON;

	}

	/**
	 * A log file in this folder is cyclic enriched. Simultaneously, this folder
	 * removes cleaning in different criteria below. A data image can also be
	 * updated.
	 * 
	 * @param Folder Folder to store the data.
	 * @param ConnectorName Name of the Connector.
	 * @param Separator Separator Character for Log-, Image file
	 * @param LogEnabled Entry in the log file enabled?
	 * @param ImageEnabled Entry in the image file enabled?
	 * @param OutputFormat selected the output format (dat or xml).
	 * @param MaxFiles The number of log files can not be higher than this Limit.
	 * @param MaxAgeHours Log files older than this age in hours are deleted.
	 * @param MaxSizeMb The maximum size of a single log file in megabytes
	 *        (0 to 2048, otherwise 2048).
	 */
	public FileSystemConnector(String Folder, String ConnectorName, char Separator,
			boolean LogEnabled, boolean ImageEnabled, eImageOutputFormat OutputFormat, int MaxFiles,
			int MaxAgeHours, int MaxSizeMb) {

		// check parameters
		if ((Folder == null) || Folder.isEmpty() || (ConnectorName == null)
				|| ConnectorName.isEmpty()) {
			throw new IllegalArgumentException("Argument FolderName or ConnectorName empty!");
		}

		this.folder = Folder;

		// create the folder
		if (new File(this.folder).exists() == false) {
			new File(this.folder).mkdirs();
		}

		// set default max size (32 GB on NTFS, otherwise 2 GB)
		try {
			Path path = Paths.get(this.folder);
			FileStore fs = Files.getFileStore(path);
			if (fs.type().toUpperCase().indexOf("NTFS") >= 0) {
				maxFileSizeMb = this.maxFileSizeMb <= 0 ? 32 * 1024 : this.maxFileSizeMb;
			} else {
				maxFileSizeMb = this.maxFileSizeMb > 0 && this.maxFileSizeMb <= 2 * 1024
						? this.maxFileSizeMb : 2 * 1024;
			}
		} catch (Exception e) {
			maxFileSizeMb = 2 * 1024;
		}
		// This replaces whatever the file-system check above produced, so these two constructors
		// always end up with a limit from 0 to 2048 MB, even on NTFS. A negative or larger value
		// gives 2048. A value of 0 sends writeLog into its second rollover branch.
		maxFileSizeMb = MaxSizeMb >= 0 && MaxSizeMb <= 2048 ? MaxSizeMb : 2048;

		this.maxFiles = MaxFiles;
		this.maxAgeHours = MaxAgeHours;

		// set properties
		this.separator = Separator;
		this.connectorName = ConnectorName;
		this.logEnabled = LogEnabled;
		// Only the constructors that take MaxFiles and MaxAgeHours turn on the periodic
		// checkConnection clean-up.
		this.periodicCheckEnabled = true;
		this.imageEnabled = ImageEnabled;
		this.outputFormat = OutputFormat; // dat or xml file
		this.encryptionMode = eEncryptionMode.OFF; // no encryption

	}

	/**
	 * A log file in this folder is cyclic enriched. Simultaneously, this folder
	 * removes cleaning in different criteria below. A data image can also be
	 * updated.
	 * 
	 * @param Folder Folder to store the data.
	 * @param ConnectorName Name of the Connector.
	 * @param Separator Separator Character for Log-, Image file
	 * @param LogEnabled Entry in the log file enabled?
	 * @param ImageEnabled Entry in the image file enabled?
	 * @param OutputFormat selected the output format (dat or xml).
	 * @param MaxFiles The number of log files can not be higher than this Limit.
	 * @param MaxAgeHours Log files older than this age in hours are deleted.
	 * @param MaxSizeMb The maximum size of a single log file in megabytes
	 *        (0 to 2048, otherwise 2048).
	 * @param Key encryption key.
	 * @throws InvalidAlgorithmParameterException Initialization of the encryption failed.
	 * @throws InvalidKeyException Initialization of the encryption failed.
	 */
	public FileSystemConnector(String Folder, String ConnectorName, char Separator,
			boolean LogEnabled, boolean ImageEnabled, eImageOutputFormat OutputFormat, int MaxFiles,
			int MaxAgeHours, int MaxSizeMb, String Key)
			throws InvalidKeyException, InvalidAlgorithmParameterException {

		// check parameters
		if ((Folder == null) || Folder.isEmpty() || (ConnectorName == null)
				|| ConnectorName.isEmpty()) {
			throw new IllegalArgumentException("Argument FolderName or ConnectorName empty!");
		}

		this.folder = Folder;

		// create the folder
		if (new File(this.folder).exists() == false) {
			new File(this.folder).mkdirs();
		}

		// set default max size (32 GB on NTFS, otherwise 2 GB)
		try {
			Path path = Paths.get(this.folder);
			FileStore fs = Files.getFileStore(path);
			if (fs.type().toUpperCase().indexOf("NTFS") >= 0) {
				maxFileSizeMb = this.maxFileSizeMb <= 0 ? 32 * 1024 : this.maxFileSizeMb;
			} else {
				maxFileSizeMb = this.maxFileSizeMb > 0 && this.maxFileSizeMb <= 2 * 1024
						? this.maxFileSizeMb : 2 * 1024;
			}
		} catch (Exception e) {
			maxFileSizeMb = 2 * 1024;
		}
		maxFileSizeMb = MaxSizeMb >= 0 && MaxSizeMb <= 2048 ? MaxSizeMb : 2048;

		this.maxFiles = MaxFiles;
		this.maxAgeHours = MaxAgeHours;

		// set properties
		this.separator = Separator;
		this.connectorName = ConnectorName;
		this.logEnabled = LogEnabled;
		this.periodicCheckEnabled = true;
		this.imageEnabled = ImageEnabled;
		this.outputFormat = OutputFormat; // dat or xml file
		this.encryptionKey = Key;
		this.encryptionMode = this.encryptionKey == null || this.encryptionKey.isEmpty()
				? eEncryptionMode.OFF : eEncryptionMode.ON;
		// Building the cipher here makes an invalid key fail at construction time with the
		// declared exceptions. The other constructors defer this to writeLog.
		if (encryptionMode.equals(eEncryptionMode.ON)) {
			this.cipher = new ByteCipher(encryptionKey);
		}

	}
	// <-- end Constructor Section

	// creating data log
	@Override
	final void writeLog(ArrayList<Value> Values) {

		Calendar timeStamp = Values.get(0).getTimeStamp();

		int j;
		String filePath;
		long size, maxFileSizeByte;

		int index = 0;
		try {

			// the cipher is not created by every constructor
			if (this.cipher == null && encryptionMode.equals(eEncryptionMode.ON)) {
				this.cipher = new ByteCipher(encryptionKey);
			}

			File file = new File(this.folder);
			File[] sourceList = file.listFiles();
			if (sourceList == null) {
				sourceList = new File[0];
			}

			ArrayList<File> list = new ArrayList<File>();
			// Only files of the timestamp's day that end with the log name belong to the current
			// sequence. Names follow the pattern day_counter_logFileName, so a name sort orders
			// them by counter.
			for (File f : sourceList) {
				if (f.isFile() && f.getName().startsWith(
						new SimpleDateFormat("yyyyMMdd").format(timeStamp.getTime()))
						&& f.getName().endsWith("_" + logFileName)) {
					list.add(f);
				}
			}

			File[] destList = list.toArray(new File[list.size()]);
			Arrays.sort(destList);

			// Megabytes become bytes by shifting left by 20 (×1024×1024). For example, 2048 MB
			// becomes 2147483648 bytes. The cast to long comes before the shift so the result does
			// not overflow int.
			maxFileSizeByte = (long) this.maxFileSizeMb << 20;

			// The last entry after sorting is the newest file of the day, and its size is the
			// starting point for the limit check.
			if (destList.length > 0) { // there are already log files of this day
				size = destList[destList.length - 1].length();

				if (this.maxFileSizeMb > 0) {
					// A positive limit normally appends to the newest file. A previous call that
					// overflowed the limit sets rollOver, and then the next counter is started
					// with size 0.
					if (rollOver == false) {
						filePath = destList[destList.length - 1].getAbsolutePath(); // look up old log
					} else {
						int key = 0;
						try {
							// The counter is the five characters after the first underscore. For
							// example, "..._00003_Name.log" yields 3 and the new file becomes
							// "..._00004_Name.log". An unparsable name falls back to 0, giving
							// counter 00001.
							key = Integer.valueOf(destList[destList.length - 1].getName().substring(
									destList[destList.length - 1].getName().indexOf("_") + 1,
									destList[destList.length - 1].getName().indexOf("_") + 1 + 5));
						} catch (Exception ex) {
							key = 0;
						}
						filePath = this.folder + FilePathHelper.getSeparator() + new SimpleDateFormat(
								"yyyyMMdd").format(timeStamp.getTime()) + "_"
								+ String.format("%05d", key + 1) + "_" + this.logFileName;
						size = 0;
					}

				} else {
					// With a limit of 0 the branches are reversed: a new counter file is started
					// unless rollOver is set, in which case the newest file is reused.
					if (rollOver == false) {
						int key = 0;
						try {
							key = Integer.valueOf(destList[destList.length - 1].getName().substring(
									destList[destList.length - 1].getName().indexOf("_") + 1,
									destList[destList.length - 1].getName().indexOf("_") + 1 + 5));
						} catch (Exception ex) {
							key = 0;
						}
						filePath = this.folder + FilePathHelper.getSeparator() + new SimpleDateFormat(
								"yyyyMMdd").format(timeStamp.getTime()) + "_"
								+ String.format("%05d", key + 1) + "_" + this.logFileName;
						size = 0;
					} else {
						filePath = destList[destList.length - 1].getAbsolutePath(); // look up old log
					}

				}

				// rollOver only affects the choice of file for this one call and is cleared before
				// any writing.
				rollOver = false;

			} else { // no log file of this day yet
				// The first file of a day always gets counter 00001.
				filePath = this.folder + FilePathHelper.getSeparator()
						+ new SimpleDateFormat("yyyyMMdd").format(timeStamp.getTime()) + "_00001_"
						+ this.logFileName;
				size = 0;
			}

			// not more than 1000 values per call
			int pageSize = 1000;

			ArrayList<String> docaments = new ArrayList<String>();
			ArrayList<Byte> allBytes = new ArrayList<Byte>();
			StringBuilder docament;

			// one item at a time into the log file
			boolean first = true;
			try {
				// A call writes at most 1000 entries. It stops early when the queue runs out, when
				// the connector stops, or at the first value whose day differs from the first
				// value's day, so one call never writes across two daily files. Values and
				// logQueue are read with the same index, so they are expected to hold the same
				// entries in the same order.
				for (j = 0; j < pageSize && logQueue.size() > j && this.running == true
						&& new SimpleDateFormat("yyyyMMdd").format(
								timeStamp.getTime()).equals(new SimpleDateFormat("yyyyMMdd").format(
										Values.get(j).getTimeStamp().getTime())); j++) {

					docament = new StringBuilder();

					// The header row is written only before the first entry, and only when the
					// target file does not exist yet. An appended file gets no second header.
					if (first == true && !new File(filePath).exists()) {
						docament.append("TimeStamp");
						docament.append(this.separator);
						docament.append("Sender");
						docament.append(this.separator);
						docament.append("DataType");
						docament.append(this.separator);
						docament.append("VarName");
						docament.append(this.separator);
						docament.append("Value");
						docament.append(this.separator);
						docament.append("Quality");
						docament.append(this.separator);
						if (encryptionMode.equals(eEncryptionMode.OFF)) {
							size += docament.length();
							docaments.add(docament.toString());
						} else {
							byte[] bytes = this.cipher.encrypt(docament.toString().getBytes());
							// Each encrypted record is stored as a 2-byte big-endian length
							// followed by the ciphertext, and size counts both. For example, 300
							// bytes gives the prefix 1, 44. The prefix can express lengths from 0
							// to 65535.
							size += (bytes.length + 2);
							byte[] len = new byte[] { (byte) (bytes.length / 256),
									(byte) (bytes.length % 256) };
							for (byte b : len) {
								allBytes.add(b);
							}
							for (byte b : bytes) {
								allBytes.add(b);
							}
						}
					}

					docament = new StringBuilder();
					first = false;
					docament.append(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS a", Locale.getDefault())
							.format(Values.get(j).getTimeStamp().getTime()));
					docament.append(this.separator);
					docament.append(Values.get(j).getSender());
					docament.append(this.separator);
					docament.append(Values.get(j).getDataType());
					docament.append(this.separator);
					docament.append(Values.get(j).getVarName());
					docament.append(this.separator);
					docament.append(Values.get(j).getValue());
					docament.append(this.separator);
					docament.append(Values.get(j).getQuality());
					docament.append(this.separator);
					if (encryptionMode.equals(eEncryptionMode.OFF)) {
						size += docament.length();
						// The entry that would push the file past a limit above 0 is not written
						// and index is not incremented, so it stays queued. rollOver makes the
						// next call continue it in a new counter file.
						if (this.maxFileSizeMb > 0 && size > maxFileSizeByte) {
							this.rollOver = true;
							break;
						}
						docaments.add(docament.toString());
					} else {
						byte[] bytes = this.cipher.encrypt(docament.toString().getBytes());
						size += (bytes.length + 2);
						if (this.maxFileSizeMb > 0 && size > maxFileSizeByte) {
							this.rollOver = true;
							break;
						}
						byte[] len = new byte[] { (byte) (bytes.length / 256),
								(byte) (bytes.length % 256) };
						for (byte b : len) {
							allBytes.add(b);
						}
						for (byte b : bytes) {
							allBytes.add(b);
						}
					}

					// index counts only entries that were actually collected for writing. The
					// finally block removes exactly that many from the queue.
					index++;
				}
			} catch (Throwable ex) {
				// On any failure, the entries collected so far are still written before the error
				// is rethrown. This keeps the file consistent with the index-based removal from
				// the queue.
				if (!new File(filePath).exists()) {
					// Files.write with only APPEND does not create a missing file, so the file is
					// created first.
					new File(filePath).createNewFile();
				}
				if (encryptionMode.equals(eEncryptionMode.OFF)) {
					docament = new StringBuilder();
					for (String entry : docaments) {
						docament.append(entry);
						// Plain entries are joined with the platform line separator. Encrypted
						// records need no separator because each one carries its length prefix.
						docament.append(System.getProperty("line.separator"));
					}
					Files.write(Paths.get(filePath), docament.toString().getBytes(),
							StandardOpenOption.APPEND);
				} else {
					byte[] data = new byte[allBytes.toArray().length];
					Byte[] b = allBytes.toArray(new Byte[allBytes.size()]);
					for (int i = 0; i < b.length; i++) {
						data[i] = b[i];
					}
					Files.write(Paths.get(filePath), data, StandardOpenOption.APPEND);
				}

				throw ex;
			}

			// look through docaments to the log file to add
			if (!new File(filePath).exists()) {
				new File(filePath).createNewFile();
			}
			if (encryptionMode.equals(eEncryptionMode.OFF)) {
				docament = new StringBuilder();
				for (String entry : docaments) {
					docament.append(entry);
					docament.append(System.getProperty("line.separator"));
				}

				Files.write(Paths.get(filePath), docament.toString().getBytes(),
						StandardOpenOption.APPEND);

			} else {
				byte[] data = new byte[allBytes.toArray().length];
				Byte[] b = allBytes.toArray(new Byte[allBytes.size()]);
				for (int i = 0; i < b.length; i++) {
					data[i] = b[i];
				}
				Files.write(Paths.get(filePath), data, StandardOpenOption.APPEND);
			}

		} catch (Exception ex) {
			addLogEntry(
					new LogEntry(Calendar.getInstance(), connectorName, ex.getMessage(), eLogLevel.Error));
		} finally {
			queueLock.lock();
			try {
				// As many elements removed from the queue, as originally stored into the file
				if (index > 0) {
					// Removal happens under queueLock because other threads add to logQueue. It
					// removes from the front, assuming those are the entries just written.
					logQueue.subList(0, index).clear();
				}
			} finally {
				queueLock.unlock();
			}
		}

	}

	// testing connection to the logging system (checking aging and number of files
	// in the Folder)
	@Override
	final void checkConnection() {

		File fileCheck, temp;
		File[] tempList = null;
		File[] sourceList;
		ArrayList<File> list;

		boolean haveDeleted = false;

		// Age clean-up runs only when a positive maximum age in hours was given.
		if (this.maxAgeHours > 0) { // only if an age value is specified

			File file = new File(this.folder);
			sourceList = file.listFiles();
			if (sourceList == null) {
				sourceList = new File[0];
			}

			list = new ArrayList<File>();
			for (File f : sourceList) {
				// This covers log files of every day, not just today's.
				if (f.isFile() && f.getName().endsWith("_" + logFileName)) {
					list.add(f);
				}
			}

			tempList = list.toArray(new File[list.size()]);
			Arrays.sort(tempList);

			for (File f : tempList) {
				fileCheck = f;

				// get details of the files
				BasicFileAttributes attr;
				try {
					attr = Files.readAttributes(fileCheck.toPath(), BasicFileAttributes.class,
							LinkOption.NOFOLLOW_LINKS);

					Date start, end;
					Calendar fileCreate = Calendar.getInstance();
					// Age is measured from the file system's creation time, not from the date in
					// the file name.
					fileCreate.setTimeInMillis(attr.creationTime().toMillis()); // file creation date

					start = Calendar.getInstance().getTime();
					end = fileCreate.getTime();
					// Integer division truncates, so 90 minutes counts as 1 hour, and a file is
					// deleted only when its age is strictly greater than the limit.
					int hours = (int) ((start.getTime() - end.getTime()) / (1000 * 60 * 60));

					if (hours > this.maxAgeHours) { // check if the log file is too old
						fileCheck.delete();
						haveDeleted = true;
					}
				} catch (IOException ex) {
					addLogEntry(new LogEntry(Calendar.getInstance(), connectorName, ex.getMessage(),
							eLogLevel.Error));
					// if not possible to check we will not delete the file
				}
			}
		}

		// The file count limit applies only when it is positive.
		if (this.maxFiles <= 0 || !new File(this.folder).exists()) {
			return; // Is it necessary to maintain the number of files
		}

		// The list is built again when files were deleted above, or when the age check did not run
		// and no list exists yet.
		if (haveDeleted == true || tempList == null) {
			File file = new File(this.folder);
			sourceList = file.listFiles();
			if (sourceList == null) {
				sourceList = new File[0];
			}

			list = new ArrayList<File>();

			for (File f : sourceList) {
				if (f.isFile() && f.getName().endsWith("_" + logFileName)) {
					list.add(f);
				}
			}

			tempList = list.toArray(new File[list.size()]);
			Arrays.sort(tempList);
		}

		// deletes older files
		for (int i = 0; i < tempList.length - this.maxFiles; i++) {
			temp = tempList[i];
			temp.delete();
		}

	}

	// creating data image
	@Override
	final void writeDataImage(TreeMap<String, Value> Values) {

		ArrayList<String> docaments = new ArrayList<String>();
		ArrayList<Byte> allBytes = new ArrayList<Byte>();
		StringBuilder docament;

		// This method builds its own cipher on each call and does not use the field.
		ByteCipher cipher = null;

		try {
			if (this.encryptionMode.equals(eEncryptionMode.ON)) {
				cipher = new ByteCipher(encryptionKey);
			}

			// Any format other than xml is written as the separator-delimited dat layout.
			if (!this.outputFormat.equals(eImageOutputFormat.xml)) {
				try {
					docament = new StringBuilder();
					docament.append("TimeStamp");
					docament.append(this.separator);
					docament.append("DataType");
					docament.append(this.separator);
					docament.append("VarName");
					docament.append(this.separator);
					docament.append("Value");
					docament.append(this.separator);
					docament.append("Quality");
					// The image header has no Sender column and, unlike the data rows, no trailing
					// separator.
					if (encryptionMode.equals(eEncryptionMode.OFF)) {
						docaments.add(docament.toString());
					} else {
						byte[] bytes = cipher.encrypt(docament.toString().getBytes());
						byte[] len = new byte[] { (byte) (bytes.length / 256),
								(byte) (bytes.length % 256) };
						for (byte b : len) {
							allBytes.add(b);
						}
						for (byte b : bytes) {
							allBytes.add(b);
						}
					}

					docament = new StringBuilder();
					// look through the Values- Collection and write the contents to the Image-File
					for (Value item : Values.values()) {
						// Stopping the connector ends the loop early. The entries collected so far
						// are still written, which replaces the image with a shorter one.
						if (this.running == true) {
							docament.append(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS a",
									Locale.getDefault()).format(item.getTimeStamp().getTime()));
							docament.append(this.separator);
							docament.append(item.getDataType());
							docament.append(this.separator);
							docament.append(item.getVarName());
							docament.append(this.separator);
							docament.append(item.getValue());
							docament.append(this.separator);
							docament.append(item.getQuality());
							docament.append(this.separator);
							if (encryptionMode.equals(eEncryptionMode.OFF)) {
								docaments.add(docament.toString());
							} else {
								byte[] bytes = cipher.encrypt(docament.toString().getBytes());
								byte[] len = new byte[] { (byte) (bytes.length / 256),
										(byte) (bytes.length % 256) };
								for (byte b : len) {
									allBytes.add(b);
								}
								for (byte b : bytes) {
									allBytes.add(b);
								}
							}

							docament = new StringBuilder();
						} else {
							break;
						}
					}

				} catch (Throwable ex) {
					if (!new File(
							this.folder + FilePathHelper.getSeparator() + this.imageFileName).exists()) {
						// TRUNCATE_EXISTING without CREATE fails on a missing file, so the file is
						// created beforehand. Each write replaces the whole image.
						new File(
								this.folder + FilePathHelper.getSeparator() + this.imageFileName).createNewFile();
					}
					if (encryptionMode.equals(eEncryptionMode.OFF)) {
						docament = new StringBuilder();
						for (String entry : docaments) {
							docament.append(entry);
							docament.append(System.getProperty("line.separator"));
						}

						Files.write(Paths.get(this.folder + FilePathHelper.getSeparator() + this.imageFileName),
								docament.toString().getBytes(), StandardOpenOption.TRUNCATE_EXISTING);
					} else {
						byte[] data = new byte[allBytes.toArray().length];
						Byte[] b = allBytes.toArray(new Byte[allBytes.size()]);
						for (int i = 0; i < b.length; i++) {
							data[i] = b[i];
						}
						Files.write(Paths.get(this.folder + FilePathHelper.getSeparator() + this.imageFileName),
								data, StandardOpenOption.TRUNCATE_EXISTING);
					}

					throw ex;
				}

				// look through docaments to the image file to add
				if (!new File(
						this.folder + FilePathHelper.getSeparator() + this.imageFileName).exists()) {
					new File(this.folder + FilePathHelper.getSeparator() + this.imageFileName).createNewFile();
				}

				if (encryptionMode.equals(eEncryptionMode.OFF)) {
					docament = new StringBuilder();
					for (String entry : docaments) {
						docament.append(entry);
						docament.append(System.getProperty("line.separator"));
					}

					Files.write(Paths.get(this.folder + FilePathHelper.getSeparator() + this.imageFileName),
							docament.toString().getBytes(), StandardOpenOption.TRUNCATE_EXISTING);
				} else {
					byte[] data = new byte[allBytes.toArray().length];
					Byte[] b = allBytes.toArray(new Byte[allBytes.size()]);
					for (int i = 0; i < b.length; i++) {
						data[i] = b[i];
					}
					Files.write(Paths.get(this.folder + FilePathHelper.getSeparator() + this.imageFileName),
							data, StandardOpenOption.TRUNCATE_EXISTING);
				}

			} else {
				// write xml formated document

				// retry until the image file has been written
				boolean isFinished = false;
				// The XML image is retried until it has been written. Every failure is logged and,
				// after one cycle's pause, the image is built again from scratch; the loop is left
				// without writing only when the connector stops.
				do {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.newDocument();
						Element rootElement = document.createElement("Image");

						// look through the Values- Collection and write the contents to the Image-File
						Element variable;

						for (Value item : Values.values()) {
							// Returning here leaves the previous image file unchanged.
							if (this.running == false) {
								return;
							}
							variable = document.createElement("variable");
							variable.setAttribute("isEncrypted",
									encryptionMode.equals(eEncryptionMode.OFF) ? "false" : "true");
							SimpleDateFormat formatter = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(
									SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, Locale.getDefault());
							String formatPattern = formatter.toPattern().replace("ss", "ss.SSS");
							formatter = new SimpleDateFormat(formatPattern, Locale.getDefault());
							// With encryption, each attribute value is encrypted separately. The
							// isEncrypted attribute tells readers which form an entry holds.
							variable.setAttribute("TimeStamp", encryptionMode.equals(eEncryptionMode.ON)
									? cipher.encrypt(formatter.format(item.getTimeStamp().getTime()))
									: formatter.format(item.getTimeStamp().getTime()));
							variable.setAttribute("VarName",
									encryptionMode.equals(eEncryptionMode.ON)
											? cipher.encrypt(item.getVarName())
											: item.getVarName());
							variable.setAttribute("Value",
									encryptionMode.equals(eEncryptionMode.ON) ? cipher.encrypt(item.getValue())
											: item.getValue());
							variable.setAttribute("Quality",
									encryptionMode.equals(eEncryptionMode.ON)
											? cipher.encrypt(item.getQuality())
											: item.getQuality());
							rootElement.appendChild(variable);
						}

						document.appendChild(rootElement);

						TransformerFactory transformerFactory = TransformerFactory.newInstance();

						Transformer transformer = transformerFactory.newTransformer();
						transformer.setOutputProperty(OutputKeys.INDENT, "yes");
						transformer.setOutputProperty(OutputKeys.METHOD, "xml");
						transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
						ByteArrayOutputStream output = new ByteArrayOutputStream();
						StreamResult result = new StreamResult(output);

						transformer.transform(new DOMSource(document), result);

						byte[] data = output.toByteArray();

						if (!new File(
								this.folder + FilePathHelper.getSeparator() + this.imageFileName).exists()) {
							new File(this.folder + FilePathHelper.getSeparator() + this.imageFileName)
									.createNewFile();
						}
						Files.write(Paths.get(this.folder + FilePathHelper.getSeparator() + this.imageFileName),
								data, StandardOpenOption.TRUNCATE_EXISTING);

						isFinished = true;

					} catch (Exception ex) {
						addLogEntry(new LogEntry(Calendar.getInstance(), connectorName, ex.getMessage(),
								eLogLevel.Error));
						pause();
					}
				} while (isFinished == false && this.running == true);

			}

		} catch (Exception ex) {
			addLogEntry(
					new LogEntry(Calendar.getInstance(), connectorName, ex.getMessage(), eLogLevel.Error));
		}

	}

	// initiates the individual threads
	@Override
	final void startThreads() {

		// A second call while running starts no additional threads.
		if (this.running == false) {
			// File names are fixed when the threads start, so writeLog, checkConnection and
			// writeDataImage depend on startThreads having run first. The extensions .logx and
			// .datx mark encrypted content.
			this.logFileName = this.connectorName
					+ (this.encryptionMode.equals(eEncryptionMode.ON) ? ".logx" : ".log");

			if (this.outputFormat.equals(eImageOutputFormat.dat)) {
				this.imageFileName = "Image_" + this.connectorName
						+ (this.encryptionMode.equals(eEncryptionMode.ON) ? ".datx" : ".dat");
			} else {
				// The XML image keeps the .xml extension whether or not it is encrypted.
				this.imageFileName = "Image_" + this.connectorName + ".xml";
			}

			// activate threads
			this.running = true;

			new Thread() {

				@Override
				public final void run() {
					logLoop();
				}
			}.start();

			new Thread() {

				@Override
				public final void run() {
					imageLoop();
				}
			}.start();

		}

	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append(getClass().getName());
		s.append(" Name ");
		s.append(this.connectorName);
		if (this.encryptionMode.equals(eEncryptionMode.ON)) {
			s.append(" with encryption ");
		}
		s.append(" Folder ");
		s.append(this.folder);
		s.append(" writing on Logfile ");
		s.append(this.logFileName);
		s.append(" and ImageFile ");
		s.append(this.imageFileName);
		return s.toString();
	}

}
