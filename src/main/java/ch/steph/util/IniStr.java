/*
 * Central table of id strings, so every part of the program that reads or writes a setting uses
 * the same spelling. Each constant is only a string; what it means depends on the code that uses
 * it. A field's name and its value often differ, for example frameMax holds "FrameMaximized". The
 * value, not the field name, is the id that is actually used.
 */
package ch.steph.util;

/**
 * all names, so you'll find throughout the whole program the same ids
 */
public class IniStr {

  /**
   * Ids are compared exactly and are case-sensitive: "HelpShowed" and "helpShowed" count as
   * different ids.
   */
  public static final String helpShowed = "HelpShowed";
  public static final String firstMain  = "firstMain";
  public static final String firstCase  = "firstCase";
  public static final String resultCharSizeDiff = "ResultCharSizeDiff";
  public static final String fontDeltaNormal2 = "fontDeltaNormal2";
  public static final String caseResultTyp = "caseResultTyp";
  public static final String medicaCharSizeDiff = "MedicaCharSizeDiff";
  public static final String printCharSize= "PrintCharSize";
  public static final String noPrintDialog = "NoPrintDialog";
  public static final String sortByRating  = "SortByRating";
  public static final String sortPolarSimple  = "sortPolarSimple";
  /**
   * The five frame ids are plain strings; they hold no window name of their own.
   */
  public static final String frameMax  = "FrameMaximized";
  public static final String frameX  = "FrameX";
  public static final String frameY  = "FrameY";
  public static final String frameW  = "FrameW";
  public static final String frameH  = "FrameH";
  /**
   * The win* values are short strings, such as "res" for winCase, that differ from their field
   * names; use the field and do not retype the value.
   */
  public static final String winMain = "Main";
  public static final String winInput2 = "inp2";
  public static final String winCase = "res";
  public static final String winHelp = "help";
  public static final String winMed  = "med";
  public static final String winComp = "comp";
  public static final String winMulti = "multi";
  public static final String winRubric = "rubric";
  public static final String winChange = "change";
  public static final String winAll = "inall";
  public static final String winCrAuthor = "crAuthor";
  public static final String SearchListLen     = "SearchListLen";
  public static final String showHierarchic    = "ShowHierarchic";
  public static final String showMediWithRubric = "ShowMediWithRubric";
  public static final String maxResultLen      = "MaxResultLen";
  public static final String resultsAlwaysOpen = "ResultsAlwaysOpen";
  public static final String rubricAlwaysOpen   = "RubricAlwaysOpen";
  public static final String mmAlwaysOpen       = "MmAlwaysOpen";
  public static final String mmOpenMaximized    = "MmOpenMaximized";
  public static final String caseOpenMaximized  = "CaseOpenMaximized";

  /**
   * Changing any value here changes the id itself, so settings stored under the old string are no
   * longer found under the new one.
   */
  public static final String firstIniIndex = "firstIniIndex";

  public static final String repNr = "RepNr";
  public static final String repId = "repId";
  public static final String mmColumns = "mmColumns";
  
  /**
   * Name is the only field here whose name starts with a capital and equals its value.
   */
  public static final String Name      = "Name";
  public static final String LicFromNet  = "LicFromNet";
  public static final String KeyFromNet    = "KeyFromNet";
  public static final String KeyCheckDate  = "KeyCheckDate";
  /**
   * The first id in this group is "Key" with no digit; the numbered ids run from "Key2" to "Key9".
   */
  public static final String key  = "Key";
  public static final String key2 = "Key2";
  public static final String key3 = "Key3";
  public static final String key4 = "Key4";
  public static final String key5 = "Key5";
  public static final String key6 = "Key6";
  public static final String key7 = "Key7";
  public static final String key8 = "Key8";
  public static final String key9 = "Key9";

  public static final String language = "Language";
  public static final String fileHome   = "FileHome";

  public static final String patRoot   = "PatientRoot";
  public static final String patDir    = "PatientDir";
  public static final String patLabel  = "PatientLabel";
  public static final String patWithImage   = "PatientWithImage";
  /**
   * The four patDiv values follow no common pattern: "PatientDivider", "PatCaseDivider",
   * "PatImageDivider", "PatImgListDivider".
   */
  public static final String patDiv1   = "PatientDivider";
  public static final String patDiv2   = "PatCaseDivider";
  public static final String patDiv3   = "PatImageDivider";
  public static final String patDiv4   = "PatImgListDivider";
  /**
   * The web divider ids repeat the numbering of patDiv1 to patDiv3 but are separate strings, so
   * they never collide with them.
   */
  public static final String webDiv1   = "WebPatDivider";
  public static final String webDiv2   = "WebCaseDivider";
  public static final String webDiv3   = "WebWebDivider";

  public static final String dataDir   = "DataDir";
  public static final String dataBackup= "DataBackup";

  public static final String formUsePolar = "FormUsePolar";
  public static final String actFormName  = "ActFormName";
  public static final String formPwd  = "FormPassword";
  public static final String formDiv1 = "FormDivider";
  public static final String formDiv2 = "FormRubrDivider";
  public static final String formIsPat = "FormIsPat";
  
  /**
   * The field is actMMdyn but the id is "actMM"; look it up by the value, not the field name.
   */
  public static final String actMMdyn    = "actMM";
  public static final String actMMsearch = "actMMsearch";

  public static final String started = "Started";
  public static final String laf = "LookFeel";
  public static final String logSeverity = "LogSeverity";

  public static final String colorFamily  = "ColorForFamily";
  public static final String colorMiasma = "ColorForMiasma";

  /**
   * count2 is declared before count1; only the strings tell them apart.
   */
  public static final String count2  = "count2inResult";
  public static final String count1  = "count1inResult";
  public static final String extRubric = "externalRubric";
  public static final String withPolar = "withPolar";
  public static final String polarFactor = "PolarFactor";
  public static final String polarHitFactor = "PolarHitFactor";
  public static final String polarFactorFrom = "PolarFactorFrom";
  /**
   * The value spelling differs from the field name; keep it unchanged, since the value is the id.
   */
  public static final String alphaSort = "alphabticalSort";
  public static final String repChangeCounter = "repChangeCounter";
  public static final String polarAtEnd       = "polarAtEnd";
  public static final String polarRelative    = "polarRelative";
  public static final String loadedRepFiles = "loadedRepFiles";
  
  public static final String filterSetting = "filterSetting";
  public static final String initSearchValue = "initSearchValue";
  public static final String openNoteWithCase = "openNoteWithCase";
    
	/**
	 * These two fields are indented with tabs, unlike the spaces around them; they are otherwise
	 * ordinary ids.
	 */
	public static final String joinType = "JoinType";
	public static final String joinDeleteOrg = "JoinDeleteOriginal";

  public static final String serverPort = "ServerPort";
  public static final String useChangedRep = "UseChangedRep";

  /**
   * webUser and webPW hold only the names of ids, not credentials.
   */
  public static final String webUser = "WebUser";
  public static final String webPW = "WebPassword";
  public static final String webPat = "WebPatient";
  
  public static final String proxyHost = "ProxyHost";
  public static final String proxyPort= "ProxyPort";
  public static final String useProxy = "UseProxy";

  public static final String checkVersion = "checkVersion";
  public static final String validatedName = "validatedName";


  public static final String webFormMandant = "WebFormMandant";
  public static final String webFormEMail   = "WebFormEMail";
  public static final String webFormForm    = "webFormForm";
  public static final String webMail1text   = "webMail1text";
  public static final String webMailAreaText= "webMailAreaText";
  public static final String webImportDir   = "webImportDir";

  public static final String loadAllRep      = "LoadAllRep";
  public static final String overwriteTemplates = "overwriteTemplates";
  public static final String committedVersion = "committedVersion";
  
  public static final String printLines = "printLines";
  public static final String print2parts = "print2parts";
  public static final String useRep = "useRep";
  public static final String highlightInResult = "highlightInResult";
  public static final String startWithPatWindow = "startWithPatWindow";
  
  public static final String printBorderX = "PrintBorderX";
  public static final String printBorderY = "PrintBorderY";
  public static final String highlightColor = "HighlightColor";
  
  /**
   * From here on, field names start with a capital letter and match their values exactly.
   */
  public static final String PatListWithDate = "PatListWithDate";
  public static final String CutAllRubrics   = "CutAllRubrics";
  public static final String Graph1Minus   = "Graph1Minus";
  public static final String ShowMedplus   = "ShowMedplus";
	public static final String ExternalAppUrl = "ExternalAppUrl";
	/**
	 * Last id in the table; a new id goes in as another public static final String with a value
	 * not used elsewhere in this class.
	 */
	public static final String jRepTestOutput = "jRepTestOutput";

}
