/*
 * Runs FtpConnection against a LocalFtpServer that is serving a temporary home folder on
 * localhost. Each test gets a fresh folder with a.txt, b.dat (300 zero bytes) and sub/c.txt,
 * started in startServer and stopped in stopServer. The tests cover listing, sizes, directory and
 * file operations, and byte-exact upload and download with progress events. They also check that
 * login failures, refusals and local write failures are thrown. LocalFtpServer offers a full
 * account and a READER account sharing one password.
 */
package gl.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtpConnectionTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private File home;
  private LocalFtpServer server;
  /**
   * Each test gets its own connection, made from the server's port and account.
   */
  private FtpConnection ftp;

  @Before
  public void startServer() throws Exception
  {
    home = folder.newFolder("home");
    Files.write(new File(home, "a.txt").toPath(), "hello\n".getBytes());
    Files.write(new File(home, "b.dat").toPath(), new byte[300]);
    new File(home, "sub").mkdir();
    Files.write(new File(home, "sub/c.txt").toPath(), "c".getBytes());
    server = new LocalFtpServer(home);
    ftp = new FtpConnection("localhost", server.port, LocalFtpServer.USER, LocalFtpServer.PASSWORD);
  }

  @After
  public void stopServer()
  {
    // The server is stopped after every test, even one that fails.
    server.stop();
  }

  private static String[] sorted(String[] names)
  {
    // Sorting in place makes the check independent of the order the server lists names.
    Arrays.sort(names);
    return names;
  }

  @Test
  public void listsFoldersFilesAndSizes() throws Exception
  {
    assertArrayEquals(new String[] {"a.txt", "b.dat", "sub"}, sorted(ftp.listDir(".")));
    // The pattern is a regular expression matched against the whole name.
    assertArrayEquals(new String[] {"a.txt"}, ftp.listDir(".", ".*\\.txt"));
    // the whole name must match: "txt" alone matches none
    assertEquals(0, ftp.listDir(".", "txt").length);

    FTPFile[] files = ftp.listFiles("sub");
    assertEquals(1, files.length);
    assertEquals("c.txt", files[0].getName());
    // A path naming a single file lists just that file.
    files = ftp.listFilesAtPath("sub/c.txt");
    assertEquals(1, files.length);
    assertEquals(300, ftp.getRemoteSize("b.dat"));
  }

  @Test
  public void makesRemovesAndDeletes() throws Exception
  {
    ftp.makeDirectory("made");
    assertTrue(new File(home, "made").isDirectory());
    ftp.removeDirectory("made");
    assertFalse(new File(home, "made").exists());
    ftp.deleteFile("a.txt");
    assertFalse(new File(home, "a.txt").exists());
  }

  /** 2500 bytes go as two 1024-byte chunks and a remainder, every byte value included */
  @Test
  public void copiesBackByteForByteWithProgressEvents() throws Exception
  {
    byte[] data = new byte[2500];
    // The fixed seed of 5 makes the data the same on every run.
    new Random(5).nextBytes(data);
    for (int i = 0; i < 256; i++)
      data[i] = (byte) i;
    data[300] = '\r';
    data[301] = '\n';
    File local = folder.newFile("up.bin");
    Files.write(local.toPath(), data);
    final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    // The listener records each event's action command, and the list is synchronized because
    // events may arrive from another thread.
    ftp.addActionListener(e -> messages.add(e.getActionCommand()));

    ftp.copyLocalFile(local.getPath(), "up.bin", data.length);
    assertArrayEquals(data, Files.readAllBytes(new File(home, "up.bin").toPath()));
    File back = new File(folder.getRoot(), "back.bin");
    ftp.copyRemoteFile("up.bin", back.getPath(), data.length);
    assertArrayEquals(data, Files.readAllBytes(back.toPath()));

    // A transfer speed of zero is among the messages.
    assertTrue(messages.contains("transfer speed:0byte/s"));
    assertTrue(messages.toString(), messages.stream().anyMatch(m -> m.startsWith("PROGRESS_EVENT")));
  }

  @Test
  public void copiesAnEmptyFile() throws Exception
  {
    File local = folder.newFile("empty");
    ftp.copyLocalFile(local.getPath(), "empty", 0);
    assertEquals(0, new File(home, "empty").length());
    File back = new File(folder.getRoot(), "back");
    // The local target already holds "old", so downloading an empty file must truncate it to zero
    // bytes.
    Files.write(back.toPath(), "old".getBytes());
    ftp.copyRemoteFile("empty", back.getPath(), 0);
    assertEquals(0, back.length());
  }

  @Test
  public void failures() throws Exception
  {
    FtpConnection wrong = new FtpConnection("localhost", server.port, LocalFtpServer.USER, "wrong");
    // With the wrong password, even a listing fails.
    assertFails(() -> wrong.listDir("."));
    assertFails(() -> ftp.listDir("missing"));
    assertFails(() -> ftp.getRemoteSize("missing"));
    // Uploading a local file that does not exist fails.
    assertFails(() -> ftp.copyLocalFile(new File(folder.getRoot(), "none").getPath(), "none", 0));
  }

  /** refusals are thrown, not taken for success, and end the progress events */
  @Test
  public void refusalsAreThrown() throws Exception
  {
    FtpConnection wrong = new FtpConnection("localhost", server.port, LocalFtpServer.USER, "wrong");
    String message = assertFails(() -> wrong.deleteFile("a.txt")).getMessage();
    // The server's 530 reply code follows the message prefix.
    assertTrue(message, message.startsWith("FTP server login failure:530"));
    final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    // This listener watches a connection that cannot log in. The counts taken after the sleeps
    // below show whether its progress events stop.
    wrong.addActionListener(e -> messages.add(e.getActionCommand()));
    assertFails(() -> wrong.copyRemoteFile("a.txt", new File(folder.getRoot(), "a.txt").getPath(), 6));

    assertFails(() -> ftp.deleteFile("missing"));
    // Creating a directory that already exists is refused.
    assertFails(() -> ftp.makeDirectory("sub"));
    assertFails(() -> ftp.removeDirectory("missing"));

    File local = folder.newFile("up.bin");
    Files.write(local.toPath(), new byte[3000]);
    FtpConnection reader = new FtpConnection("localhost", server.port, LocalFtpServer.READER, LocalFtpServer.PASSWORD);
    message = assertFails(() -> reader.copyLocalFile(local.getPath(), "up.bin", 3000)).getMessage();
    // The READER account gets a 550 refusal, and no file appears on the server.
    assertTrue(message, message.startsWith("FTP server refuses upload:550"));
    assertFalse(new File(home, "up.bin").exists());
    // Uploading into a remote directory that does not exist fails.
    assertFails(() -> ftp.copyLocalFile(local.getPath(), "nodir/up.bin", 3000));

    // the local file keeps its content when the remote one is missing
    assertFails(() -> ftp.copyRemoteFile("missing", local.getPath(), 0));
    assertEquals(3000, local.length());

    Thread.sleep(1500);
    // The count is sampled after 1.5 s and compared 1.2 s later, so an event still being sent
    // would fail the check.
    int count = messages.size();
    Thread.sleep(1200);
    assertEquals(count, messages.size());

    // a local write failure (a full disk) fails the download
    Assume.assumeTrue(new File("/dev/full").exists());
    Files.write(new File(home, "big.dat").toPath(), new byte[3000]);
    // Every write to /dev/full fails, so the download must fail rather than report success.
    assertFails(() -> ftp.copyRemoteFile("big.dat", "/dev/full", 0));
  }

  interface Call
  {
    void run() throws Exception;
  }

  /**
   * assertFails returns the caught exception so callers can check its message. fail throws an
   * AssertionError, which the catch of Exception does not take.
   */
  private static Exception assertFails(Call call)
  {
    try
    {
      call.run();
    }
    catch (Exception expected)
    {
      return expected;
    }
    fail("no exception");
    // This return is never reached, since fail throws, but the compiler requires it.
    return null;
  }
}
