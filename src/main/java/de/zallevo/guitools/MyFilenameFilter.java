package de.zallevo.guitools;

import de.zallevo.base.Statics;

import java.io.File;
import java.io.FilenameFilter;

public class MyFilenameFilter implements FilenameFilter {
      /**
       * Accepts by name alone and ignores the directory f; anything without the extension or "---"
       * is rejected.
       */
      @Override
  	public boolean accept(File f, String s) { 
        //true for files with the program's file extension
          if (s.endsWith(Statics.fileExtension))
              return true;
          // and for names containing "---"
          if (s.contains("---"))
              return true;
          
          return false;
      }
  }
