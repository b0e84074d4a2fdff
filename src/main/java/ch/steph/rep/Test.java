/*
 * Lazily created singleton settings store loaded from the file that GetDataFile.getTestFile
 * returns; the constructor publishes itself through instance.
 */
package ch.steph.rep;

import ch.steph.util.GetDataFile;
import ch.steph.util.IniBase;

public class Test extends IniBase {
   private static final long serialVersionUID = 7583873714894642704L;
   private static Test instance = null;

   private Test(String configFileName) {
      super(configFileName);
      instance = this;
   }

   public static Test instance() {
      if (instance == null) {
         new Test(GetDataFile.getTestFile());
      }

      return instance;
   }
}
