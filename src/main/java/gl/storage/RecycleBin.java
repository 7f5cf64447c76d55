package gl.storage;

import gl.utilities.Util;

import java.io.File;

import org.apache.log4j.Category;

/** The recycle bin collects files that have been deleted.
 * This replace the deletion of files by a simple move to a recycle bin.*/

public class RecycleBin{
/**
 * Logger for rename attempts and failures in this bin.
 */
private static Category logCat=Category.getInstance(RecycleBin.class.getName());

/**
 * Stands in for each path separator inside the file name in the bin, so a whole path flattens to
 * one file name.
 */
private static final String SEPARATOR="^^";
private String binPath;
private boolean unixType=false;

public RecycleBin(String path)throws Exception{
  binPath=path;
  logCat.debug("Creating a RecycleBin at'"+path+"'");

//test the path with simple test
  File binFile=new File(binPath);
  // The directory is checked only here; if it later vanishes or loses write access, the failure
  // shows up as a failed rename in throwAway.
  if(binFile.isDirectory() && binFile.canRead() && binFile.canWrite()){

// determine if windows or unix
    String filesep=System.getProperty("file.separator");
    if(filesep.equals("/"))unixType=true;
    else unixType=false;
    logCat.debug(" unixType is "+unixType);
  }else throw new Exception("RecycleBin: can not use directory:"+binPath);

}

/** throw away the file by moving it into the bin directory.
* for now, only simple binary is put in the directory.
  @param path the file to be throwed away
  @throw an exception if the file can not be renamed
*/
public void throwAway(String path)throws Exception{
  File tmp=new File(path);
  String name=new String(path);
  boolean success=true;
  logCat.debug("will  throwAway:'"+path+"'");

  // ':' is not allowed in Windows file names, so the stamp is made file-name safe first.
  String timeStamp=Util.dateTime().replace( ' ','_').replace( ':','-');
  String newFileName=null;

  if(!this.unixType){
    // A drive prefix such as "c:\" gives pos 1 and "disque_c". With no drive, pos is -1, the
    // prefix stays "disque_" and the whole name is kept.
    int pos=name.indexOf(":"+File.separator);
    String disque="disque_";
    logCat.debug("disque : test is "+pos);
    if(pos>0){
      disque=disque+name.substring(0, pos);
    }
    // drop the drive letter and the colon
    newFileName=name.substring(pos+1);
    // Example: "c:\tmp\a.txt" becomes bin\disque_c^^<stamp>^^tmp^^a.txt.
    newFileName = binPath +File.separator+disque+SEPARATOR+timeStamp+replaceWord(newFileName, File.separator, SEPARATOR);
    }
    else{
      // Example: "/tmp/a.txt" becomes bin/<stamp>^^^^tmp^^a.txt, because the leading "/" also
      // turns into "^^".
      newFileName=binPath +File.separator+ timeStamp+SEPARATOR+replaceWord(name, File.separator, SEPARATOR);
    }
    logCat.debug(" throwAway: name is'"+newFileName+"'");

    // File.renameTo reports failure by returning false, not by throwing, so it is turned into an
    // exception here.
    if(!tmp.renameTo(new File(newFileName))){
    logCat.debug("rename as failed");
    throw new Exception("can not rename:'"+path+"' to'"+newFileName+"'");
  }

}
/** /toto/joe ==> ^^toto^^joe */
String replaceWord(String in, String avant, String apres){
  String retour="";
  int debut=0;
  int fin=-1;
  int len=in.length();
  boolean changed=false;
  // The scan resumes one character after each match, so avant is expected to be a single
  // character. A trailing separator ends the loop with apres already appended.
  do{
    debut=fin+1;
    if(debut<len){
      fin=in.indexOf(avant, debut);
      if(fin<0){
        fin=len;
        retour+=in.substring(debut, fin);
      }else{
        changed=true;
        retour+=in.substring(debut, fin)+apres;

      }
    }

  }while(debut<len );
  // With no match, the input string itself is returned.
  if(changed)return retour;
  else return in;
}

public void empty(){

}

  public static void main(String[] argv)
  {
    RecycleBin bin=null;
    String dir=null;
    // test:
    try{
      dir ="c:\\"+File.separator+"tmp"+File.separator+"trash";
      bin=new RecycleBin(dir);
    }catch(Exception e){System.out.println("Error creating bin:"+e.toString() );}

    try{
      bin.throwAway("c:\\"+File.separator+"tmp"+File.separator+"toto.txt");
    }catch(Exception e){System.out.println("Error throwAway file:"+e.toString() );}
    try{
      bin.throwAway("c:\\"+File.separator+"tmp"+File.separator+"0");
    }catch(Exception e){System.out.println("Error throwAway dir:"+e.toString() );}
  }


}
