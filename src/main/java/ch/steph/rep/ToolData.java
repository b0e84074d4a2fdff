/*
 * Checks the application's licensing: whether the user is registered, whether a given feature is
 * enabled and how much of the free period is left. checkOk is the central check and either uses a
 * network-issued encrypted key through checkLicenseFromWeb or compares locally stored keys against
 * makeToolString hashes of the user name and a per-install value. setStartedGetClef computes that
 * value and also keeps the days-since-first-start counter (user property Started) and the stored
 * start time in the Test store up to date, which checkTool, getRegString and the free-period rules
 * read. Static fields carry results between calls, so their state depends on the order of calls.
 */
package ch.steph.rep;

import ch.steph.apputil.LicStat;
import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.repui.RepMainFrame;
import ch.steph.repui.ToolBox;
import ch.steph.util.CryptBase64Service;
import ch.steph.util.DateProc;
import ch.steph.util.FileCsv;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ToolData {
   private static final int FREE_DAYS = 28;
   private static final int START_SECS = 3;
   private static final int MAX_SECS = 20;
   private static final int APP_YEAR_START = 1999;
   private static final int APP_YEAR_NORMAL = 2009;
   /**
    * Starts at APP_YEAR_START so that getAppYear works out the year only once; the license checks
    * may overwrite it first.
    */
   private static int appYear = APP_YEAR_START;
   private static String regString = "";
   /**
    * Set from a decoded web license whose time window holds; while it is non-null, later checkOk
    * calls reuse the stored key without the network.
    */
   private static Date endDate = null;
   /**
    * Ensures that only the first checkOk call, when LicFromNet is set, is allowed to reach the
    * network.
    */
   private static boolean checkedAfterStart = false;
   private ToolBox toolBox;
   private Thread extThread = null;
   /**
    * Rebases ids 10 to 17 to 2 to 9, just as 16 and 24 do for the higher ranges, so each key slot
    * covers feature bits for ids 2 to 9.
    */
   private static final int FIRST_CONST = 8;


   /**
    * getRegString runs checkOk, so the first license check, including any web check, happens when
    * this object is built.
    */
   public ToolData(JFrame frame) {
      this.toolBox = new ToolBox(frame);
      getRegString();
   }


   /**
    * Once the base license fails and the free days are used up, the tool box is shown for a time
    * that grows with the days overdue.
    */
   public void checkTool() {
      int until;
      // Called first so the Started counter is current before it is read.
      setStartedGetClef();
      if (!checkOk(1, 0)) {
         until = User.instance().getProperty("Started", 0);
         if (until >= FREE_DAYS) {
            // For example Started = 30 gives 30 - 28 + 3 = 5 seconds; from 45 days on the cap of
            // 20 applies.
            until += -FREE_DAYS + START_SECS;
            if (until > MAX_SECS) {
               until = MAX_SECS;
            }

            // exits the application after five minutes
            if  (this.extThread == null) {
               this.extThread = new Thread("Ext-Thread") {
                  public void run() {
                     try {
                        Thread.sleep(300000L);
                        System.exit(0);
                     } catch (Exception ignored) {
                        ;
                     }

                  }
               };
               this.extThread.start();
            }

            this.toolBox.showForSeconds(until);
         }
      }

   }

   /**
    * Builds the status text: subscription with its end, registered user name, or remaining free
    * days, e.g. Started = 20 shows 8; when unregistered it also sets appYear to a fixed value.
    */
   public static String getRegString() {
      SimpleDateFormat df;
      int rest;
      if (checkOk(1, 0)) {
         if (endDate != null) {
            df = new SimpleDateFormat("dd.MM.yyyy");
            regString = StringResource.getString("regpop_isabo") + User.instance().getUserName() + " bis " + df.format(endDate);
         } else {
            regString = StringResource.getString("regpop_isreg") + User.instance().getUserName();
         }
      } else {
         rest = FREE_DAYS - User.instance().getProperty("Started", 0);
         if (rest > 0) {
            regString = StringResource.getString("regpop_not_reg") + " " + rest + " " + StringResource.getString("regpop_not_reg_days");
         } else {
            regString = StringResource.getString("regpop_not_reg");
         }
         appYear = 2023;
      }

      return regString;
   }

   /**
    * Keys of 30 characters or fewer fail at once. The decrypted CSV record is accepted only with
    * marker A in field 0, the current user name in field 1 and getTestKey in field 2, and fields
    * 10, 11 and 12 hold start, end and stamp times.
    */
   private static String[] checkLicenseAndDateOk(String key, boolean withMessage) {
      try {
         if (key.length() > 30) {
            CryptBase64Service service = CryptBase64Service.getInstance("CRYPT_KEY_PLACEHOLDER");
            String check64 = service.decryptFromString(key);
            FileCsv fileCsv = new FileCsv();
            String[] data = fileCsv.changeCSVtoArray(check64);
            SimpleDateFormat df;
            if (data.length > 3) {
               if ("A".equals(data[0]) && User.instance().getUserName().equals(data[1]) && getTestKey().equals(data[2])) {
                  Date start = null;
                  Date stamp = null;
                  df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                  try {
                     start = df.parse(data[10]);
                  } catch (ParseException ignored) {
                     ;
                  }

                  try {
                     endDate = df.parse(data[11]);
                  } catch (ParseException ignored) {
                     ;
                  }

                  try {
                     stamp = df.parse(data[12]);
                  } catch (ParseException ignored) {
                     ;
                  }

                  // The record counts only when both now and the stamp lie between start and end;
                  // an unparsed date or a record too short for these indexes throws, is caught and
                  // ends on the null return.
                  if (((new Date()).before(start)) || ((new Date()).after(endDate))) {
                     endDate = null;
                  } else if (stamp.before(start) || stamp.after(endDate)) {
                     endDate = null;
                  }

                  if (endDate != null) {
                     return data;
                  }
               } else if ("DELETE".equals(data[0])) {
                  User.instance().setProperty("KeyFromNet", "");
               }
            }
         }
      } catch (Exception ignored) {
         ;
      }

      // The notice is queued on the Swing event thread because this method may run elsewhere.
      if (withMessage) {
         SwingUtilities.invokeLater(() -> {
            JOptionPane.showInternalMessageDialog(RepMainFrame.getRepInstance().getDesktop(), "Lizenz mit '" + getTestKey() + "' und '" + User.instance().getUserName() + "' nicht definiert.\n" + "Bitte nehmen sie Kontakt mit Hans Beispiel auf.\neMail-Adresse: kontakt@beispiel.example ",
                                                  "Abo Lizenz",
                                                  JOptionPane.INFORMATION_MESSAGE);
         });
      }

      return null;
   }

   /**
    * Prefers the stored KeyFromNet, fetches a new key through LicStat when allowed and needed,
    * then reads the feature bits for base and id from the decoded record; any exception gives
    * false.
    */
   public static boolean checkLicenseFromWeb(int base, int id, boolean withNet) {
      boolean result = false;

      try {
         String key = User.instance().getProperty("KeyFromNet", "");
         boolean fromNet = true;
         String[] check = checkLicenseAndDateOk(key,  false);
         if (check != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date timeStored = sdf.parse(check[12]);
            // A stored key stamped less than 24 hours (86,400,000 ms) ago is reused without a
            // request, e.g. one stamped 23 hours ago.
            if (timeStored.getTime() > (new Date()).getTime() - (1000L * 60L * 60L * 24L)) {
               fromNet = false;
            }
         }

         long nextTime;
         if (withNet) {
            // The default Long.MIN_VALUE means a missing entry never triggers this branch; a
            // stored time later than now discards the stored key and forces a request, otherwise
            // the current time is recorded.
            nextTime = Test.instance().getLong("til", Long.MIN_VALUE);
            long currTime = (new Date()).getTime();
            if (currTime < nextTime) {
               User.instance().setProperty("KeyFromNet", "");
               key = "";
               check = null;
               fromNet = true;
            } else {
               Test.instance().setLong("til", currTime);
            }
         }

         if (fromNet && withNet) {
            try {
               key = LicStat.sendGetStat("getlicense", User.instance().getUserName());
               check = checkLicenseAndDateOk(key,  true);
               if (check != null) {
                  User.instance().setProperty("KeyFromNet", key);
                  User.instance().setProperty("validatedName", User.instance().getUserName());
               }
            } catch (Exception e) {
               // If the request fails, the stored key is checked again, this time with the notice.
               check = checkLicenseAndDateOk(User.instance().getProperty("KeyFromNet", ""),  true);
            }
         }

         if (check == null) {
            return false;
         } else {
            appYear = 2000 + Integer.parseInt(check[9]);
            String actual = "";
            // Base 1 reads fields 3, 5, 7 and 13, base 2 reads fields 4, 6, 8 and 14, for ids
            // below 10, 10 to 17, 18 to 25 and 26 up, with id rebased as in checkOk.
            switch (base) {
               case 1:
                  if (id < 10) {
                     actual = check[3];
                  }else if (id < 18) {
                     actual = check[5];
                     id -= FIRST_CONST;
                  }else if (id < 26) {
                     actual = check[7];
                     id -= 16;
                  }else {
                     actual = check[13];
                     id -= 24;
                  }
                  break;
               case 2:
                  if (id < 10) {
                     actual = check[4];
                  }else if (id < 18) {
                     actual = check[6];
                     id -= FIRST_CONST;
                  }else if (id < 26) {
                     actual = check[8];
                     id -= 16;
                  }else {
                     actual = check[14];
                     id -= 24;
                  }
                  break;
            }

            if (base == 1 && id == 0) {
               return true;
            } else {
               int i = 0;

               try {
                  // The field is hex; an unparseable one leaves i at 0, so ids 2 to 9 fail.
                  i = Integer.parseInt(actual, 16);
               } catch (Exception ignored) {
                  ;
               }

               // Id n from 2 to 9 tests bit n - 2, e.g. base 2 id 12 reads field 6, becomes id 4
               // and needs bit value 4; ids 0, 1 and above 9 pass.
               switch (id) {
                  case 0:
                     result = true;
                     break;
                  case 1:
                     result = true;
                     break;
                  case 2:
                     result = (i & 1) != 0;
                     break;
                  case 3:
                     result = (i & 2) != 0;
                     break;
                  case 4:
                     result = (i & 4) != 0;
                     break;
                  case 5:
                     result = (i & 8) != 0;
                     break;
                  case 6:
                     result = (i & 16) != 0;
                     break;
                  case 7:
                     result = (i & 32) != 0;
                     break;
                  case 8:
                     result = (i & 64) != 0;
                     break;
                  case 9:
                     result = (i & 128) != 0;
                     break;
                  default:
                     result = true;
               }

               return result;
            }
         }
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * On the web path only the first call reaches the network, later ones reuse the stored key
    * while endDate is set, and otherwise the check falls through to the locally stored keys below.
    */
   public static boolean checkOk(int base, int id) {
      if (User.instance().getProperty("LicFromNet", false)) {
         if (!checkedAfterStart) {
            checkedAfterStart = true;
            return checkLicenseFromWeb(base, id, true);
         }

         if (endDate != null) {
            return checkLicenseFromWeb(base, id, false);
         }
      }

      String arg;
      boolean result3 = false;
      int result4 = 0;
      String origKey = "";
      String name = User.instance().getUserName();
      // Also updates the Started counter that the free-period branch reads.
      int clef = setStartedGetClef();
      // Picks the key property and a per-slot constant for base and id, and rebases id so each
      // slot tests ids 2 to 9.
      switch (base) {
         case 1:
            if (id < 10) {
               origKey = User.instance().getProperty("Key", "").toUpperCase();
               result4 = 6101;
            }else if (id < 18) {
               origKey = User.instance().getProperty("Key3", "").toUpperCase();
               result4 = 9530;
               id -= FIRST_CONST;
            }else if (id < 26) {
               origKey = User.instance().getProperty("Key6", "").toUpperCase();
               result4 = 21441;
               id -= 16;
            }else {
               origKey = User.instance().getProperty("Key8", "").toUpperCase();
               result4 = 11615;
               id -= 24;
            }
            break;
         case 2:
            if (id < 10) {
               origKey = User.instance().getProperty("Key2", "").toUpperCase();
               result4 = 13947;
            }else if (id < 18) {
               origKey = User.instance().getProperty("Key4", "").toUpperCase();
               result4 = 19731;
               id -= FIRST_CONST;
            }else if (id < 26) {
               origKey = User.instance().getProperty("Key7", "").toUpperCase();
               result4 = 39893;
               id -= 16;
            }else {
               origKey = User.instance().getProperty("Key9", "").toUpperCase();
               result4 = 20023;
               id -= 24;
            }
            break;
      }

      int result5;
      String prfx;
      // Registration check: the first six key characters must equal makeToolString of the constant
      // plus the hex value in characters 7 and 8, for a name of at least three characters; a key
      // of six or seven characters gets 0 for that value.
      if (base == 1 && id == 0) {
         if (origKey.length() < 6 || name.length() < 3) {
            return false;
         } else {
            prfx = origKey.substring(0, 6);
            result5 = 0;

            try {
               result5 = Integer.parseInt(origKey.substring(6, 6 + 2), 16);
            } catch (Exception ignored) {
               ;
            }

            String ret = makeToolString(result4 + result5, name, clef);
            if (ret.toUpperCase().equals(prfx)) {
               User.instance().setProperty("validatedName", name);
               return true;
            } else {
               return false;
            }
         }
      } else if (checkOk(1, 0)) {
         prfx = "jRep";
         result5 = 0;
         if (origKey.length() >= 6) {
            prfx = origKey.substring(0, 6);

            try {
               result5 = Integer.parseInt(origKey.substring(6, 6 + 2), 16);
            } catch (Exception ignored) {
               ;
            }
         }

         arg = makeToolString(result4 + result5, name, clef);
         // Id n from 2 to 9 needs a matching hash and bit n - 2 of the key suffix, e.g. suffix 05
         // enables ids 2 and 4.
         switch (id) {
            case 0:
               result3 = true;
               break;
            case 1:
               result3 = true;
               break;
            case 2:
               result3 = arg.toUpperCase().equals(prfx) && (result5 & 1) != 0;
               break;
            case 3:
               result3 = arg.toUpperCase().equals(prfx) && (result5 & 2) != 0;
               break;
            case 4:
               result3 = arg.toUpperCase().equals(prfx) && (result5 & 4) != 0;
               break;
            case 5:
               result3 = arg.toUpperCase().equals(prfx) && (result5 & 8) != 0;
               break;
            case 6:
               result3 = arg.toUpperCase().equals(prfx) && (result5 & 16) != 0;
               break;
            case 7:
               result3 = arg.toUpperCase().equals(prfx) && (result5 & 32) != 0;
               break;
            case 8:
               result3 = arg.toUpperCase().equals(prfx) && (result5 & 64) != 0;
               break;
            case 9:
               result3 = arg.toUpperCase().equals(prfx) && (result5 & 128) != 0;
               break;
            default:
               result3 = true;
         }

         return result3;
      } else {
         // Unregistered: base 1 allows everything during the 28 free days and afterwards only
         // rebased ids up to 25; base 2 allows ids other than 0 and 1 only during the free days.
         int sta = User.instance().getProperty("Started", 0);
         if (base == 1) {
            if (sta < FREE_DAYS) {
               result3 = true;
            } else {
               result3 = id <= MAX_SECS + 5;
            }
         } else if (id != 0 && id != 1) {
            result3 = sta < FREE_DAYS;
         } else {
            result3 = true;
         }

         return result3;
      }
   }


   /**
    * Returns a year already set by getRegString or the web check; otherwise it falls back to
    * APP_YEAR_NORMAL unless Key5 validates.
    */
   public static int getAppYear() {
      if (appYear == APP_YEAR_START) {
         appYear = APP_YEAR_NORMAL;
         String name = User.instance().getUserName();
         int clef = setStartedGetClef();
         String origKey = User.instance().getProperty("Key5", "").toUpperCase();
         int result4 = 31343;
         // Key5 must be exactly eight characters, with a decimal suffix here rather than hex; a
         // matching hash gives 2000 plus the suffix.
         if (origKey.length() == 6 + 2) {   // year
            String prfx = origKey.substring(0, 6);
            int result5 = 0;

            try {
               result5 = Integer.parseInt(origKey.substring(6, 6 + 2), 10);
            } catch (Exception ignored) {
               ;
            }
            String ret = makeToolString(result4 + result5, name, clef);
            if (ret.toUpperCase().equals(prfx)) {
               appYear = 2000 + result5;
            }
         }
      }

      return appYear;
   }

   /**
    * Sums clef + flag and, for each character, (260 - index) times (clef + flag - character), then
    * keeps the low 24 bits as six hex digits: clef + flag = 100 and name A (65) give 100 + 260 *
    * 35 = 9200, so 0023f0.
    */
   public static String makeToolString(long clef, String name, int flag) {
      int factor = 260;
      long result = clef + flag;

      for(int idx = 0; idx < name.length(); ++idx) {
         result += (factor - idx) * (clef + flag - name.charAt(idx));
      }

      StringBuilder res = new StringBuilder(Long.toHexString(result & 16777215L));

      while (res.length() < 6) {
         res.insert(0, "0");
      }

      return res.toString();
   }


   // tracks the days since first start and derives a key from the stored start time
   private static int setStartedGetClef() {
      // A stored start time of 0 means first run, so the current time is stored.
      long whlew = Test.instance().getLong("while", 0L);
      if (whlew == 0 ) {
         whlew = (new Date()).getTime();
         Test.instance().setLong("while", whlew);
      }

      Date when = new Date(whlew);
      Date now = new Date();
      int cloc = 0x7FFF;
      // The low 15 bits of the start time are the only input to the returned value, so every
      // rewrite below keeps them.
      long taeglich = whlew & cloc;
      int bisT = DateProc.getDiffDays(when, now);
      int diff = User.instance().getProperty("Started", 0);
      // The day counter only grows here, never shrinks.
      if (bisT > diff) {
         User.instance().setProperty("Started", bisT);
      }

      // When fewer days have passed than the counter says, the start time is moved back to now
      // minus the counter days, keeping the returned value unchanged.
      if (bisT < diff) {
         whlew = (new Date()).getTime() - diff * 24L * 3600L * 1000L;
         whlew = (whlew & ~cloc) | taeglich;
         Test.instance().setLong("while", whlew);
      }

      // A stored value below 67 resets the counter and start time, marks 67 and clears the usage
      // counters.
      if (Test.instance().getInteger("for", 67) < 67)  {
         diff = 0;
         int faKt = 0;
         User.instance().setProperty("Started", diff);
         whlew = (new Date()).getTime() - faKt * 24L * 3600L * 1000L;
         whlew = (whlew & ~cloc) | taeglich;
         Test.instance().setLong("while", whlew);
         Test.instance().setInteger("for", 67);
         resetStatCounter();
      }

      // A missing entry read with default 0 is set to 67 without a reset, since the check above
      // read its default of 67.
      if (  0 == Test.instance().getInteger("for", 0)) {
         Test.instance().setInteger("for", 67);
      }

      // For example low bits 0x1234 give month 18, mask 0xFF12, 0x1210 = 4624, plus 29463 = 34087
      // after the 16-bit mask.
      int noto = (int)taeglich;
      int month = noto / 256;
      return ((noto & (0xFF00 + month)) + 29463) & 0xFFFF;
   }


   /**
    * Hex form of the per-install value, padded to four digits, e.g. 34087 gives 8527; it must
    * equal field 2 of a web key, and the call also updates the day counter.
    */
   public static String getTestKey() {
      long sm = setStartedGetClef();
      StringBuilder sb = new StringBuilder(Integer.toHexString(new Long(sm).intValue()));

      while (sb.length() < 4) {
         sb.insert(0, "0");
      }

      return sb.toString();
   }

   /**
    * Zeroes the usage counters kept as user properties; only the reset in setStartedGetClef calls
    * it.
    */
   private static void resetStatCounter() {
      User.instance().setProperty("cStarted", 0);
      User.instance().setProperty("cLoaded", 0);
      User.instance().setProperty("cSaved", 0);
      User.instance().setProperty("cAdded", 0);
      User.instance().setProperty("cPrinted", 0);
      User.instance().setProperty("cRubShow", 0);
      User.instance().setProperty("cInputValue", 0);
      User.instance().setProperty("cInputAll", 0);
      User.instance().setProperty("cFormBrowse", 0);
      User.instance().setProperty("cFormBox", 0);
      User.instance().setProperty("cFilter", 0);
      User.instance().setProperty("cMedCompare", 0);
      User.instance().setProperty("cSearchMed", 0);
      User.instance().setProperty("cPatBox", 0);
      User.instance().setProperty("cWebBox", 0);
      User.instance().setProperty("cRubChange", 0);
   }
}
