/*
 * Exercises FileSystemConnector through device: each test writes and reads an INT in DB 1, then
 * waits for the connector's threads to put log lines and an image into a temporary folder. The
 * tests cover text and XML images, encryption, file rotation, the size limit and the log-entry
 * notifier, and each one removes its connector at the end.
 */
package EvviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggingTest extends StandInTest {

	@TempDir
	Path folder;

	/** Waits up to five seconds for the connector's threads. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Fifty checks 100 ms apart; the final assertion reports a condition that is still false
		// after them.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	static String read(Path file) {
		try {
			// A missing or unreadable file reads as empty, so await simply keeps polling.
			return Files.exists(file) ? Files.readString(file) : "";
		} catch (Exception e) {
			return "";
		}
	}

	private Path logFile(String name) {
		// Finds the first file whose name ends with the suffix, since the dated log names carry a
		// prefix; with none, it returns a path that does not exist and so reads as empty.
		File[] logs = folder.toFile().listFiles((dir, file) -> file.endsWith(name));
		return logs == null || logs.length == 0 ? folder.resolve("none") : logs[0].toPath();
	}

	private ReadDataRequest writeAndRead(int value) {
		// Writes the value to DB 1 byte 0 and reads it back through readData, whose result the
		// connectors then log; the returned request's item key is the VarName in the files.
		WriteDataRequest write = new WriteDataRequest(eRegion.DataBlock, 1, 0);
		write.addInt((short) value);
		device.writeData(new WriteDataRequest[] { write });
		ReadDataRequest request = new ReadDataRequest(eRegion.DataBlock, 1, 0, eDataType.INT, 1);
		ReadDataRequestCollection requests = new ReadDataRequestCollection();
		requests.addReadDataRequest(request);
		device.readData(requests);
		return request;
	}

	@Test
	void dataReadsLandInLogAndImage() throws Exception {
		// another connector's log of today in the same folder is not this connector's file
		Path other = folder.resolve(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_00001_myplc.log");
		Files.writeString(other, "other");
		device.addLoggingConnector(new FileSystemConnector(folder.toString(), "plc", ';', true, true));
		String key = writeAndRead(11).getItemkey();
		writeAndRead(22);
		Path image = folder.resolve("Image_plc.dat");
		await(() -> read(logFile("_plc.log")).contains(";22;GOOD;") && read(image).contains(";22;GOOD;"));
		String[] log = read(logFile("_plc.log")).split(System.lineSeparator());
		assertEquals("TimeStamp;Sender;DataType;VarName;Value;Quality;", log[0]);
		assertTrue(log[1].endsWith(";TCPDevice 127.0.0.1:" + plc.getPort() + ";INT;" + key + ";11;GOOD;"), log[1]);
		assertTrue(log[2].endsWith(";22;GOOD;"));
		String[] lines = read(image).split(System.lineSeparator());
		// The image holds a header and the latest value only, so 22 has replaced 11.
		assertEquals(2, lines.length);
		assertTrue(lines[1].endsWith(";INT;" + key + ";22;GOOD;"));
		assertEquals("other", read(other));
		device.removeLoggingConnector("plc");
	}

	@Test
	void xmlImage() throws Exception {
		// Logging off and image on: only Image_plc.xml appears, with no log file.
		device.addLoggingConnector(new FileSystemConnector(folder.toString(), "plc", ';', false, true, eImageOutputFormat.xml));
		String key = writeAndRead(33).getItemkey();
		Path image = folder.resolve("Image_plc.xml");
		await(() -> read(image).contains("Value=\"33\""));
		assertTrue(read(image).contains("VarName=\"" + key + "\""));
		assertTrue(read(image).contains("isEncrypted=\"false\""));
		// The timestamp attribute must carry milliseconds after minutes and seconds.
		assertTrue(read(image).matches("(?s).*TimeStamp=\"[^\"]*\\d\\d:\\d\\d\\.\\d{3}[^\"]*\".*"), read(image));
		assertFalse(Files.exists(logFile("_plc.log")));
		device.removeLoggingConnector("plc");
	}

	@Test
	void encryptedFilesHoldNoPlainText() throws Exception {
		device.addLoggingConnector(new FileSystemConnector(folder.toString(), "plc", ';', true, true, eImageOutputFormat.dat, "secret"));
		writeAndRead(4711);
		// A key switches the extensions to .logx and .datx.
		Path image = folder.resolve("Image_plc.datx");
		await(() -> logFile("_plc.logx").toFile().length() > 0 && image.toFile().length() > 0);
		for (Path file : new Path[] { logFile("_plc.logx"), image }) {
			byte[] bytes = Files.readAllBytes(file);
			String text = new String(bytes, "ISO-8859-1");
			assertFalse(text.contains("TimeStamp") || text.contains("4711") || text.contains("INT"), file.toString());
			// each record: a two-byte length, then whole AES blocks
			int length = ((bytes[0] & 255) << 8) | (bytes[1] & 255);
			assertEquals(0, length % 16);
			assertTrue(length + 2 <= bytes.length);
		}
		device.removeLoggingConnector("plc");
	}

	@Test
	void maxFilesKeepsTheNewest() throws Exception {
		for (int day = 1; day <= 5; day++) {
			Files.writeString(folder.resolve("2026010" + day + "_00001_plc.log"), "old");
		}
		Files.writeString(folder.resolve("20260101_00001_myplc.log"), "other connector");
		device.addLoggingConnector(new FileSystemConnector(folder.toString(), "plc", ';', true, false, eImageOutputFormat.dat, 2, 0, 1));
		// The folder ends with three files: the other connector's file plus the two newest of
		// plc's, so the limit of 2 counts only this connector's files.
		await(() -> folder.toFile().list().length == 3);
		assertTrue(Files.exists(folder.resolve("20260101_00001_myplc.log")));
		assertTrue(Files.exists(folder.resolve("20260104_00001_plc.log")));
		assertTrue(Files.exists(folder.resolve("20260105_00001_plc.log")));
		device.removeLoggingConnector("plc");
	}

	@Test
	void nullOrEmptyKeyMeansNoEncryption() throws Exception {
		device.addLoggingConnector(new FileSystemConnector(folder.toString(), "plc", ';', false, true, eImageOutputFormat.dat, 0, 0, 1, null));
		// A null key and an empty key both give plain .dat images that hold readable values.
		device.addLoggingConnector(new FileSystemConnector(folder.toString(), "empty", ';', false, true, eImageOutputFormat.dat, new String("")));
		writeAndRead(8);
		await(() -> read(folder.resolve("Image_plc.dat")).contains(";8;GOOD;") && read(folder.resolve("Image_empty.dat")).contains(";8;GOOD;"));
		device.removeLoggingConnector("plc");
		device.removeLoggingConnector("empty");
	}

	@Test
	void unwritableXmlImageIsRetriedOnceACycle() throws Exception {
		List<LogEntry> errors = new CopyOnWriteArrayList<>();
		device.addIncomingLogEntryEventNotifier(new IncomingLogEntryEventNotifier(entries -> {
			for (LogEntry entry : entries) {
				if (entry.getLevel() == eLogLevel.Error) {
					errors.add(entry);
				}
			}
		}));
		// A directory under the image's name makes every write of the XML image fail.
		Files.createDirectory(folder.resolve("Image_plc.xml"));
		device.addLoggingConnector(new FileSystemConnector(folder.toString(), "plc", ';', false, true, eImageOutputFormat.xml));
		writeAndRead(9);
		await(() -> !errors.isEmpty());
		Thread.sleep(1000);
		// Fewer than twenty errors in a second shows the failed write is not retried in a tight
		// loop.
		assertTrue(errors.size() < 20, errors.size() + " retries in a second");
		device.removeLoggingConnector("plc");
	}

	@Test
	void sizeLimitZeroMeansNoLimit() throws Exception {
		// With a last argument of 0 the log is still written, so zero sets no size limit.
		device.addLoggingConnector(new FileSystemConnector(folder.toString(), "plc", ';', true, false, eImageOutputFormat.dat, 0, 0, 0));
		writeAndRead(12);
		await(() -> read(logFile("_plc.log")).contains(";12;GOOD;"));
		device.removeLoggingConnector("plc");
	}

	@Test
	void notifierHearsTheEntriesAndRemoveStops() throws Exception {
		List<LogEntry> heard = new CopyOnWriteArrayList<>();
		device.addIncomingLogEntryEventNotifier(new IncomingLogEntryEventNotifier(entries -> heard.addAll(List.of(entries))));
		FileSystemConnector connector = new FileSystemConnector(folder.toString(), "plc", ';', true, true);
		device.addLoggingConnector(connector);
		assertTrue(heard.get(0).getMessage().startsWith("Startup new logging connector with name: plc"));
		device.removeLoggingConnector("plc");
		// Adding the connector logs the startup entry; removing it adds two more, the last ending
		// in the success text, and clears the connector's running flag.
		assertEquals(3, heard.size());
		assertTrue(heard.get(2).getMessage().endsWith("successfull executed!"));
		assertFalse(connector.running);

		// an error of a connector reaches the notifier too
		FileSystemConnector broken = new FileSystemConnector(folder.toString(), "broken", ';', true, false);
		device.addLoggingConnector(broken);
		// A file in the folder's place makes the connector's next write fail, which must reach the
		// notifier as an Error entry.
		Files.delete(folder);
		Files.writeString(folder, "a file where the folder was");
		writeAndRead(5);
		await(() -> heard.stream().anyMatch(e -> e.getLevel() == eLogLevel.Error));
		device.removeLoggingConnector("broken");
		// Removes that file again.
		Files.delete(folder);
	}
}
