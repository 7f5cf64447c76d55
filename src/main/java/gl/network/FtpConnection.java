/*
 * Wraps an Apache Commons Net FTPClient to query, list, delete, create and copy files on one FTP
 * server. Each public operation runs its own session: connect, then login, then its commands, then
 * disconnect, so no connection is held between calls. Uploads and downloads copy byte by byte and
 * write every 1024 bytes, updating the shared counters start and transfered. When an
 * ActionListener is registered, a helper thread reads those counters once a second and sends speed
 * and percentage messages through notifyListener until informListener is cleared.
 */
package gl.network;

import gl.event.GLActionProvider;
import gl.utilities.Util;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpConnection extends Transfer implements GLActionProvider {

    private String host;
    /**
     * -1 means no port was given, so connect then uses the client's default port.
     */
    private int port=-1;
    private String user;
    private String password;
    private FTPClient ftpClient;

    ///////////////////////////////////////////
    // speed
    public long currentSpeed=0; // byte/sec
    /**
     * start is the epoch millisecond at which the byte loop began, and transfered is the count of
     * bytes copied so far; the progress thread reads both and writes now and currentSpeed.
     */
    public long start=0;
    public long now=0;
    public long transfered=0;

    ////////////////////////////////////////////////////////////
    // ActionListener
    //
    private ActionListener actionListener;
    /**
     * Keeps the progress thread looping; cleared when a transfer ends or fails.
     */
    private boolean informListener=false;

    public FtpConnection(String h, String u, String p){
        host=h;
        user=u;
        password=p;
        ftpClient=new FTPClient();
    }

    public FtpConnection(String h, int po, String u, String p){
        host=h;
        port=po;
        user=u;
        password=p;
        ftpClient=new FTPClient();
    }

    ////////////////////////////////
    // ActionListener
    //

    public synchronized void addActionListener(ActionListener l) {
        // AWTEventMulticaster chains listeners, so each registered listener gets every message;
        // adding null leaves the chain as it was.
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }
    public synchronized void removeActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    /**
     * Messages are action commands, either "transfer speed:..." or "PROGRESS_EVENT" followed by a
     * whole percent. The field is read once into a local, so a concurrent remove cannot null it
     * between the test and the call. With no listener, the text is printed without a line break.
     */
    public void notifyListener(String message){
        ActionListener listener = actionListener;
        if (listener == null) {
            System.out.print(message);
        }else{
            // maybe should call this into a thread ?
            listener.actionPerformed(new ActionEvent(this,
                                                ActionEvent.ACTION_PERFORMED,
                                                message));
        }
    }

    ///////////////////////////////////////////////////////////////
    // connexion
    //
    private void connect() throws Exception{
        if (port<=0){
            ftpClient.connect(host);
        }
        else{
            ftpClient.connect(host, port);
        }
        // A connection whose welcome reply is not 2xx is closed before the exception is thrown.
        if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            ftpClient.disconnect();
            throw new Exception("FTP server refuses connection:"+ftpClient.getReplyString());
        }
    }

    private void disconnect(){
        try{
            ftpClient.disconnect();
        }
        catch (Exception e){

        }
    }

    private void login() throws Exception{
        try{
            if (!ftpClient.login(user, password))
                throw new Exception("login refused");
        }
        catch(Exception e){
            // Wraps any login exception or refusal with the server's last reply text.
            throw new Exception("FTP server login failure:"+ftpClient.getReplyString());
        }
    }

    /////////////////////////////////////////////////////////
    // methods
    //


    public long getRemoteSize(String remoteFilePath) throws Exception{
        long size=-1;

        connect();
        login();

        FTPFile[] ftpFile = ftpClient.listFiles(remoteFilePath);

        // The size is read only when exactly one entry comes back. More entries raise an
        // exception, and a null array raises the "may not exist" exception.
        if (ftpFile != null)                                // file/directory is found
        {
            if (ftpFile.length == 1)                        // a single entry
            {
                String name = ftpFile[0].getName();

                size = ftpFile[0].getSize();

                String timestamp = ftpFile[0].getTimestamp().getTime().toString();

                String type = ftpFile[0].isDirectory() ? "Directory" : "File";


                System.out.println("Name: " + name);
                System.out.println("Size: " + size);
                System.out.println("Type: " + type);
                System.out.println("Timestamp: " + timestamp);
            }
            else
            {
               throw new Exception("listFiles returned more than one file:"+ftpFile.length);
            }
            disconnect();
            return size;
        }
        throw new Exception("The specified file/directory may not exist:"+remoteFilePath);
    }


    /**
     * deleteFile, makeDirectory and removeDirectory share one pattern: the command's boolean
     * result is kept, the session is closed, and only then is a refusal reported, so the
     * connection is closed first.
     */
    public void deleteFile(String path) throws Exception{
        connect();
        login();
        boolean ok=ftpClient.deleteFile(path);
        disconnect();
        if(!ok)
          throw new Exception("delete of '"+path+"' not successful");
    }

    public void makeDirectory(String path) throws Exception{
        connect();
        login();
        boolean ok=ftpClient.makeDirectory(path);
        disconnect();
        if(!ok)
          throw new Exception("mkdir of '"+path+"' not successful");
    }

    public void removeDirectory(String path) throws Exception{
        connect();
        login();
        boolean ok=ftpClient.removeDirectory(path);
        disconnect();
        if(!ok)
          throw new Exception("rmdir of '"+path+"' not successful");
    }




    public String[] listDir(String dir) throws Exception{
        return listDir(dir, null);
    }

    /**
     * Changes into dir and lists the working directory, unlike listFilesAtPath, which hands the
     * path straight to listFiles.
     */
    public FTPFile[] listFiles(String dir) throws Exception{
        connect();
        login();
        boolean ok=ftpClient.changeWorkingDirectory(dir);
        if(!ok)
          throw new Exception("chdir to '"+dir+"' not successful");
        FTPFile[] files=ftpClient.listFiles();
        disconnect();
        return files;
    }

    public FTPFile[] listFilesAtPath(String path) throws Exception{
        System.out.println("listFilesAtPath():"+path);
        connect();
        login();
        FTPFile[] files=ftpClient.listFiles(path);
        disconnect();
        return files;
    }


    /**
     * Counts the matches first so the result array has the exact size, then fills it in a second
     * pass. Pattern.matches needs the whole name to match: with pattern "a.*\\.txt", the names
     * "a1.txt", "b.txt" and "a2.txt.bak" give an array holding only "a1.txt".
     */
    public String[] listDir(String dir, String pattern) throws Exception{
        connect();
        login();
        boolean ok=ftpClient.changeWorkingDirectory(dir);
        if(!ok)
          throw new Exception("chdir to '"+dir+"' not successful");
        FTPFile[] files=ftpClient.listFiles();
        String[] names=new String[files.length];

        // The listing is already in memory, so the session closes before the names are filtered.
        disconnect();
        // check for pattern
        int match=files.length;
        // With no pattern the count stays at the full length, because the names array is returned
        // as it is.
        if (pattern!=null) match=0;

        for(int i=0; i<files.length; i++){
            names[i]=files[i].getName();
            if (pattern!=null){
                if (Pattern.matches(pattern, names[i])){
                    match++;
                }
            }
        }

        if (pattern==null) return names;

        String[] goodNames=new String[match];
        match=0;
        for(int i=0; i<files.length; i++){
            names[i]=files[i].getName();
            if (pattern!=null){
                if (Pattern.matches(pattern, names[i])){
                    goodNames[match++]=names[i];
                }
            }
        }

        return goodNames;
    }


    public void copyLocalFile(String localPath, String remotePath, final long size) throws Exception{
        System.out.println("copy local file:"+localPath+" into remote:"+remotePath);
        File file=new File(localPath);

        if (!file.exists()){
            throw new Exception("file does not exists:"+localPath);
        }

        // Upload progress uses this local file length, not the size argument.
        final long fsize=file.length();

        if (actionListener!=null){
            // Each round sets currentSpeed to bytes times 1000 over elapsed milliseconds, so 51200
            // bytes after 2000 ms gives 25600 byte/s. The percentage is transfered over fsize: 512
            // of 2048 bytes sends "PROGRESS_EVENT25". An exception in a round is swallowed and the
            // loop goes on.
            Runnable informer=new Runnable(){
                public void run() {
                    while(informListener){
                        try{
                            now=new java.util.Date().getTime();
                            currentSpeed=(transfered*1000)/(now-start);  // byte/s

                            notifyListener("transfer speed:"+formatCurrentSpeed(currentSpeed));
                            if (fsize>0){
                                double v=(double)transfered/(double)fsize;
                                notifyListener("PROGRESS_EVENT"+(int)(v*100));
                            }
                            Thread.sleep(1000);
                        }
                        catch(Exception e){

                        }
                    }
                }
            };
            // The flag is set before the thread starts, so its first loop test sees true. Each
            // exit path of the transfer clears it, and the thread then ends after its current
            // sleep.
            informListener=true;
            (new Thread(informer)).start();
        }

        try{
            connect();
            login();
            // Binary mode sends the bytes unchanged, whereas the client's default ASCII mode can
            // alter line endings.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

            // storeFileStream starts the upload and returns the data connection's stream;
            // completePendingCommand must follow its close to read the server's final reply.
            OutputStream outputStream=ftpClient.storeFileStream(remotePath);
            System.out.println(" outputStream:"+outputStream);
            // A refused upload, e.g. without write permission, opens no stream.
            if (outputStream==null)
              throw new Exception("FTP server refuses upload:"+ftpClient.getReplyString());

            if (file.length()>0){
                // byte per byte copy
                FileInputStream fis=new FileInputStream(file);
                DataInputStream dis=new DataInputStream(fis);

                // Bytes are gathered one at a time and written in 1024-byte blocks, so a 2500-byte
                // file goes out as 1024, 1024, and then the last 452 after the loop.
                ByteArrayOutputStream bufferOut=new ByteArrayOutputStream();

                transfered=0;
                try{
                   // which may produce IO error
                    int v=0;
                    start=new java.util.Date().getTime();
                    while(v>=0){
                        v=fis.read();
                        // end of stream is not a data byte
                        if (v<0) break;
                        bufferOut.write(v);
                        transfered=transfered+1;
                        // 1K (1024)
                        if (transfered%1024==0){
                            outputStream.write(bufferOut.toByteArray(), 0, bufferOut.size());
                            bufferOut=new ByteArrayOutputStream();
                        }
                    }
                    // there is something last
                    if (bufferOut.size()>0){
                        outputStream.write(bufferOut.toByteArray(), 0, bufferOut.size());
                    }
                    System.out.println("written "+transfered+" bytes at speed:"+formatCurrentSpeed(currentSpeed));
                    outputStream.flush();
                    // Closing ends the data connection, which the server needs before it sends the
                    // final reply that completePendingCommand reads.
                    outputStream.close();
                    fis.close();
                    bufferOut=null;
                }
                catch(IOException e){
                    informListener=false;
                    fis.close();
                    outputStream.close();
                    throw e;
                }
            
            }
            else{
                // An empty file still opens and closes the data stream, so the upload completes
                // with zero bytes.
                System.out.println("written 0 bytes");
                outputStream.close();
            }

            // A negative final reply makes the upload fail even after all the data was written.
            if (!ftpClient.completePendingCommand())
              throw new Exception("upload to '"+remotePath+"' not successful:"+ftpClient.getReplyString());

            // A last zero-speed message lets listeners reset their display before the thread
            // stops.
            notifyListener("transfer speed:"+formatCurrentSpeed(0));
            informListener=false;
            disconnect();
        }
        catch(Exception e){
            // A failed connection, login or transfer stops the progress thread too.
            informListener=false;
            disconnect();
            throw e;
        }
    }



    public void copyRemoteFile(String remotePath, String localPath, final long size) throws Exception{
        System.out.println("copy remote file:"+remotePath+" into local:"+localPath);

        // Same progress thread as for uploads, but the percentage uses the size argument, so a
        // size of 0 or less sends no PROGRESS_EVENT messages.
        if (actionListener!=null){
            Runnable informer=new Runnable(){
                public void run() {
                    while(informListener){
                        try{
                            now=new java.util.Date().getTime();
                            currentSpeed=(transfered*1000)/(now-start);  // byte/s

                            notifyListener("transfer speed:"+formatCurrentSpeed(currentSpeed));
                            if (size>0){
                                double v=(double)transfered/(double)size;
                                notifyListener("PROGRESS_EVENT"+(int)(v*100));
                            }
                            Thread.sleep(1000);
                        }
                        catch(Exception e){

                        }
                    }
                }
            };
            informListener=true;
            (new Thread(informer)).start();
        }

        try{
            connect();
            login();
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

            // retrieveFileStream starts the download; the reply code checked next tells whether
            // the server opened the transfer.
            DataInputStream inputStream=new DataInputStream(ftpClient.retrieveFileStream(remotePath));
            System.out.println(" InputStream:"+inputStream);
            // A missing or denied remote file opens no stream (no 1xx reply); the local file stays
            // as it is.
            if (!FTPReply.isPositivePreliminary(ftpClient.getReplyCode()))
              throw new Exception("FTP server refuses download:"+ftpClient.getReplyString());
            File file=new File(localPath);
            if (!file.exists()){
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so old contents are replaced, not
            // appended to.
            FileOutputStream fos=new FileOutputStream(file);
            ByteArrayOutputStream bufferOut=new ByteArrayOutputStream();

            transfered=0;
            try{
               // which may produce IO error
                int v=0;
                start=new java.util.Date().getTime();
                while(v>=0){
                    v=inputStream.read();
                    // end of stream is not a data byte
                    if (v<0) break;
                    bufferOut.write(v);
                    transfered=transfered+1;
                    // 1K (1024)
                    if (transfered%1024==0){
                        fos.write(bufferOut.toByteArray(), 0, bufferOut.size());
                        bufferOut=new ByteArrayOutputStream();
                    }
                }
                // there is something last
                if (bufferOut.size()>0){
                    fos.write(bufferOut.toByteArray(), 0, bufferOut.size());
                }
            }
            catch(IOException e){
                informListener=false;
                fos.close();
                inputStream.close();
                throw e;
            }


            System.out.println("readed "+transfered+" bytes at speed:"+formatCurrentSpeed(currentSpeed));
            // The local file and data stream are closed before completePendingCommand, which reads
            // the server's final reply on the control connection.
            fos.flush();
            fos.close();
            inputStream.close();
            bufferOut=null;

            if (!ftpClient.completePendingCommand())
              throw new Exception("download of '"+remotePath+"' not successful:"+ftpClient.getReplyString());
            notifyListener("transfer speed:"+formatCurrentSpeed(0));
            informListener=false;
            disconnect();
        }
        catch(Exception e){
            // A failed connection, login or transfer stops the progress thread too.
            informListener=false;
            disconnect();
            throw e;
        }
    }

    /**
     * Picks the unit by steps of 1024: 512 gives "512byte/s", 2048 passes 2.0 to Util.format with
     * 2 places and appends "Kb/s", and 3145728 passes 3.0 and appends "Mb/s".
     */
    public static final String formatCurrentSpeed_(long c){
        if (c/1024.0<1.0){
            return ""+c+"byte/s";
        }
        else {
           if (c/1024.0/1024.0<1.0){
                return Util.format(c/1024.0, 2)+"Kb/s";
            }
            else{
                return Util.format(c/1024.0/1024.0, 2)+"Mb/s";
            }
        }
    }

    ///////////////////////////////////////////
    public class _testListener implements ActionListener{

        /**
         * Prints each message command, so test shows the progress output on the console.
         */
        public void actionPerformed (ActionEvent e){
            //It is best to get the Command associated to each Action
            String command = e.getActionCommand();
            System.out.println("listener:"+command);
        }
    }

    /**
     * Manual check that registers the printing listener, lists the names in the login directory
     * "." and then the entries at "./tmp/aa".
     */
    private void test(){
        try{
            _testListener l=new _testListener();
            addActionListener(l);
            System.out.println("filenames in folder:.");
            String[] names=listDir(".");
            for (int i=0; i<names.length; i++){
                System.out.println("name["+i+"]="+names[i]);
            }
            System.out.println("listDir() done\n\n");

            System.out.println("filenames at path tmp");
            FTPFile[] file=listFilesAtPath("./tmp/aa");
            System.out.println("listFilesAtPath() done:"+file.length+"\n\n");

        }
        catch(Exception e){
            System.out.println("Error:"+e.toString());
            e.printStackTrace();
        }
    }
    /**
     * Runs test against an FTP server on localhost with the given user and password.
     */
    public static void main(String[] args){
        (new FtpConnection("localhost", "demo_user", "PASSWORD_PLACEHOLDER")).test();
    }
}
