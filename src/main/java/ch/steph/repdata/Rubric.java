package ch.steph.repdata;

import ch.steph.apputil.User;
import ch.steph.reputil.SearchUtil;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A single rubric line of a repertory with its remedy values. Equality and hashCode use the rubric
 * key, while compareTo uses the full search rubric.
 */
public class Rubric implements Comparable<Rubric>, Serializable{
    private static final long serialVersionUID = 1L;
    
    private static final String LOAD_VALUE_START_CHAR  = "{"; 
    private static final String LOAD_VALUE_END_STR     = "} "; 
    
    private String  repIdent;   /* full repertorydefinition e.g. 'HuA+', 'DM*', " " */
    private String  rubrIdent;  /* full rubric e.g. '225    ' or 'gavi  :' */
    private String  rubric;     /* rubric e.g. 'times-aggravation'  --> space between rubricIdent and rubric removed */
    private String  rubrPostfix;/* optional rubric postfix e.g.'+'*/
    private byte    repIndex;   /* identifier of the repertory, 1 - Name */
    private byte    loadValue;  /* value to select rubrics  */
    private boolean withValue;  /* rubric with or without values */
    private byte[]  values;     /* values per medi index */
    private String[]    medis;  /* mediRubric shortrubric, index 0 is not used */
    private boolean    hasHierarchic;     /* rubric has hierarchic sub types, if false there is no plus character at beginning of rubric */
    private byte    level;      /* subrubric level */
    private String[]   levelRubric;     /* texts of the parent levels - the root is on 0 */
    
    private String     showString;      /* buffer the rubric for perpetual showing in a tree display */
    private byte       showLoadValue;   /* load value of the buffered show string - cache: helps if same */
    private boolean    showRubrId;      /* RubrId show  - cache: helps if same */
    private boolean    showFullRubric;  /* show the full rubric (as sorted in) - cache: helps if same */ 
    private boolean    showWithValue;  /* show with load value - cache: helps if same */ 
    private boolean    cuttedAllRubrics; /* show cutted rubrics (A &#166; B) */
    
    private String  searchRubricNormal, searchRubricFull;
    private int            crDbMainEntryIndex;      /* only set if created for Use by CrDB */

    private MediValues mediValues;  //sparse values, uses less memory than 'byte[] values'  
    
    private Rubric(){
    }
    
    /**
     * Creates a rubric (reads only content of the rubric).
     * @param rubric - e.g. " Darm  crypt.  +  + * [E 475]"
     * @param values
     */
    public Rubric(int repIndex, String rubric, String values, String[] medis){
        breakRepRubric(repIndex, rubric);
        this.medis = medis;
        this.values = null;
        if (values.length() > 0){
            // Starts at 2: one slot for the unused index 0 and one for the last field, which has
            // no ';' after it. For example "3;;1" has 2 separators, so it needs 4 slots.
            int   valCount= 2;
            int   numCount = 0;
            for (int i=0; i < values.length(); i++){    //count to pre-reserve storage 
                char c = values.charAt(i);
                if (c == ';'){valCount++;}
                else{numCount++;}
            }
            // Because numCount is at least zero, this test always holds when valCount is below 20,
            // so small rubrics always use the dense byte array.
            if (numCount*3 + 20 > valCount){
                //use int array
                this.values = new byte[valCount]; 
                //can have empty entrys in the middle
                int index = 1;
                byte val = 0;
                for (int i=0; i < values.length(); i++){
                    char c = values.charAt(i);
                    if (c == ';'){
                        // Each ';' ends the field for the current medi index; empty or zero fields
                        // leave the entry at 0.
                        if (val != 0)this.values[index] = val;
                        val = 0; index++;
                    }else{
                        if ((c >= '0') && (c <= '9') ){
                            // Multi-digit numbers accumulate in a byte, so values above 127 wrap
                            // around. Non-digit characters are skipped.
                            val = (byte)(val*10 + (c - '0'));
                        }
                    }
                }
                // The last field has no closing ';', so it is stored here.
                if (val > 0)this.values[index] = val;
            }else{
                //use MediValues
                mediValues = new MediValues(numCount);
                int index = 1;
                byte val = 0;
                int cmpIndex = 0;
                for (int i=0; i < values.length(); i++){
                    char c = values.charAt(i);
                    if (c == ';'){
                        if (val != 0){
                            // Only non-zero values are stored, as pairs of (slot, medi index).
                            mediValues.setValue(cmpIndex, val, index); cmpIndex++;
                        }
                        val = 0; index++;
                    }else{
                        if ((c >= '0') && (c <= '9') ){
                            val = (byte)(val*10 + (c - '0'));
                        }
                    }
                }
                if (val > 0){
                    mediValues.setValue(cmpIndex, val, index);
                }
            }
        }
    }
    
    /**
     * Reads rubric and copy values as array (is used by CrDb)
     * (Values will not be shifted. Generally only for CrDb where all the time the same medis are used.)
     */
    public Rubric(int repIndex, String rubric, int values[], String[] medis){
        // breakRepRubric clears values, so the array is built after it.
        breakRepRubric(repIndex, rubric);
        this.repIndex = (byte)repIndex;
        this.medis = medis;
        this.values = new byte[values.length];
        for (int i=0; i < values.length; i++){
            this.values[i] = (byte)values[i];
        }
    }    

    /**
     * Reads rubric and copy values as MediValues. Used by CrMediChecker.
     * </br>(Values will not be shifted. Generally only for CrDb where all the time the same medis are used.)
     */
    public Rubric(int crMainRubricIndex, int repIndex, String rubric, MediValues values, String[] medis){
        this.crDbMainEntryIndex = crMainRubricIndex;
        // breakRepRubric leaves mediValues untouched, so the shared instance passed in is kept as
        // it is.
        breakRepRubric(repIndex, rubric);
        this.repIndex = (byte)repIndex;
        this.medis = medis;
        this.mediValues = values;
    }    

    /**
     * Splits rubric text into repIdent, rubrIdent, postfix and rubric text
     * and resets the cached show and search texts.
     * @param rubric
     */
    private void breakRepRubric(int repIndex, String rubric){
        // Expected layout: repIdent, one space, rubrIdent, two spaces, text. A postfix of two
        // characters before the double space, such as " +", is split off.
        String full = rubric.trim();
        String body = full;
        this.hasHierarchic = false;
        this.level = -1;
        values = null;
        this.withValue = true;
        repIdent    = ""; rubrIdent     = ""; this.rubric = body;    rubrPostfix = "";
        this.repIndex = (byte)repIndex;
        searchRubricNormal = searchRubricFull = null;
        
        loadValue = 0;
        showString = null;
        showWithValue = true;
        
        int pos = full.indexOf(" ");
        // pos must be at least 2 so that charAt(pos-2) below stays inside the string.
        if (pos >= 2){
            //pos is on space possibly  between repident and rubidente.g. "HP  1"
            int pos2 = full.indexOf("  ", pos + 1);   //pos2 is on second space
            if (pos2 > pos){
                //is between repident and rubridente
                repIdent    = full.substring(0, pos);
                rubrIdent   = full.substring(pos + " ".length(), pos2);
                this.rubric = full.substring(pos2 + "  ".length()); //should  be on non space character.
                // The postfix is the two characters ending at the double space, e.g. "225 +" gives
                // rubrIdent "225" and rubrPostfix " +".
                char plusMinus = full.charAt(pos2-2);
                if (rubrIdent.length() >= 2 && ((plusMinus == '+') || (plusMinus == '*') || (plusMinus == '~'))){
                    rubrPostfix = full.substring(pos2-2, pos2);
                    rubrIdent   = rubrIdent.substring(0, rubrIdent.length()-2);
                }
            }else{
                //no rubrIdent
                repIdent    = full.substring(0, pos);
                this.rubric = full.substring(pos + " ".length()); //should  be on non space character.
                char plusMinus = full.charAt(pos-2);
                // A repIdent ending in ':' keeps its last characters and gets no postfix.
                if (full.charAt(pos-1)!=':'){
                    if ((plusMinus == '+') || (plusMinus == '*') || (plusMinus == '~')){
                        rubrPostfix = full.substring(pos-2, pos);
                        repIdent    = repIdent.substring(0, repIdent.length()-2);
                    }                    
                }
            }
        }
    }
    
    /**
     * Returns if the buffered show string contains the rubric id.
     */
    public boolean isShowRubrId(){return showRubrId;}
    
    /**
     * Makes a copy of the rubric.
     * </br>If newMedis is not null, the values are shifted to the positions of newMedis.
     */
    public Rubric getCopy(String[] newMedis){
        Rubric rubric = new Rubric();        
        rubric.repIdent = repIdent;
        rubric.rubrIdent    = rubrIdent;
        rubric.rubric       = this.rubric;
        rubric.rubrPostfix  = rubrPostfix;
        rubric.repIndex     = repIndex;
        rubric.loadValue    = loadValue;
        rubric.withValue    = withValue;

        rubric.hasHierarchic    = hasHierarchic;
        rubric.level        = level; 
        rubric.levelRubric  = levelRubric; 
        rubric.showString   = showString;
        rubric.showLoadValue= showLoadValue;
        rubric.showRubrId       = showRubrId;
        rubric.showFullRubric   = showFullRubric;
        rubric.showWithValue    = showWithValue;
        rubric.cuttedAllRubrics = cuttedAllRubrics;
        rubric.searchRubricNormal   = searchRubricNormal;
        rubric.searchRubricFull   = searchRubricFull;
        rubric.crDbMainEntryIndex = crDbMainEntryIndex;
        
        // Sparse values are expanded to a temporary dense array, so shifting and copying can use
        // one code path. The array is cleared again at the end, so this rubric keeps its sparse
        // form.
        boolean converted = false;
        if (values == null && mediValues != null){
            converted = true;
            values = new byte[medis.length];
            for (int i=0; i < mediValues.size(); i++){
                values[mediValues.getPos(i)] = (byte)mediValues.getValue(i);
            }
        }
        if (newMedis != null){
            rubric.medis = medis;
            // The shifted copy receives the source array, but shiftValues replaces it with a new
            // one, so the original is never changed.
            rubric.values = values;
            rubric.shiftValues(newMedis);
        }else{
            rubric.medis = medis;
            if (values != null){
                rubric.values = new byte[values.length]; 
                System.arraycopy(values, 0, rubric.values, 0, values.length);
            }
        }
        if (converted){
            values = null;
        }
        return rubric;
    }
    
    
    public String   getShowRubric(boolean showFullRubric){
        return getShowRubric(showFullRubric, true);
    }    
    
    /**
     * Get the rubric for ShowRepertorisation.
     * The text is buffered until the options or the load value change.
     * @return
     */
    public  String   getShowRubric(boolean showFullRubric, boolean showWithValue){
        boolean repId = User.instance().getProperty("repId", false);
        boolean cutAllRubrics = User.instance().getProperty("CutAllRubrics", false);
        // The cached text is rebuilt whenever any display option, user property or load value
        // differs from what it was built with.
        if (showString == null || showRubrId != repId || showLoadValue != loadValue || 
            showFullRubric != this.showFullRubric || this.showWithValue != showWithValue ||
            cutAllRubrics != cuttedAllRubrics){
            showRubrId = repId;showLoadValue = loadValue;
            this.showFullRubric = showFullRubric;
            this.showWithValue = showWithValue;
            this.cuttedAllRubrics = cutAllRubrics;
            String s = "";
            if (!showFullRubric){
                s = "   ";
                if (hasHierarchic){s = "+ ";}
            }
            String valueText = "";
            if (showWithValue){
                // A load value of 3 gives the prefix "{3} ".
                valueText = (loadValue > 0)? LOAD_VALUE_START_CHAR + loadValue + LOAD_VALUE_END_STR: "";
            }
            String rub = rubric;
            if (showFullRubric){
                rub = getFullRubric();
            }
            if (repId){
                if (rubrIdent.length() > 0){    //wehn eg a computed sum that will NOT have rubric ident
                    showString = valueText + repIdent + " " + rubrIdent + rubrPostfix + "  " + s + rub;
                }else{
                    showString = valueText + repIdent + rubrPostfix + "  " + s + rub;
                }
            }else{
                showString = valueText + repIdent + rubrPostfix + "  " + s + rub;
            }
        }
        return showString;
    }
    
    public  String   getRepIdent(){return repIdent;}
    public  String   getRubrIdent(){return rubrIdent;}
    
    public  String   getFullRubric(){
        StringBuilder retVal = new StringBuilder("");
        
        if (levelRubric != null){
            for (String lv: levelRubric){
                int pos = lv.indexOf(" \u00a6 "); //del ' ¦ '
                if (pos > 0){                    
                    // Parent levels are always cut at " ¦ ". The own rubric text is cut only when
                    // CutAllRubrics is set.
                    retVal.append(lv, 0, pos).append(" - ");
                }else{
                    retVal.append(lv).append(" - ");
                }
            }
        }
        if (User.instance().getProperty("CutAllRubrics", false)){
            //del ' ¦ '
            int pos = rubric.indexOf(" \u00a6 ");
            if (pos >= 0){
                retVal.append(rubric, 0, pos);
            }else{
                retVal.append(rubric);
            }
        }else{
            retVal.append(rubric);
        }
        return retVal.toString();
    }
    
    public  String   getFullRubricLong(){
        if (levelRubric == null){
            return rubric;
        }
        StringBuilder retVal = new StringBuilder("");
        for (String lv: levelRubric){
            retVal.append(lv).append(" - ");
        }
        return retVal.append(rubric).toString();
    }
    
    public String getSimpleRubric(){return rubric;}
    
    /**
     * Returns all root strings and this rubric's String.
     * @return
     */
    public String[] getLevelRubricWithOwnRubric(){
        if (levelRubric == null){
            String[] retVal = new String[1];
            retVal[0] = getRubricTextOnly();
            return retVal;
        }
        String[] retVal = new String[levelRubric.length + 1];
        System.arraycopy(levelRubric, 0, retVal, 0, levelRubric.length);
        retVal[levelRubric.length] = getRubricTextOnly();
        return retVal;
    }

    public String getRubrPostfix() {
        return rubrPostfix;
    }    
    
    public void  setLevelRubric(int levelIndex, String s[]){
        if (levelIndex > 0){
            // Only the first levelIndex entries of s are copied; with levelIndex 0 or below, the
            // existing levels are kept.
            levelRubric = new String[levelIndex];
            System.arraycopy(s, 0, levelRubric, 0, levelIndex);
        }
    }

    public int    getLoadValue(){return loadValue;}
    public void  setLoadValue(int v){loadValue = (byte)v;}
    
    public String getRubricTextOnly(){
        String body = rubric;
        // Drops a trailing "[...]" reference, e.g. "Darm [E 475]" becomes "Darm".
        int pos = rubric.lastIndexOf('[');  //may be without space
        if (pos >= 0){
            body = rubric.substring(0, pos).trim();
        }
        return body; 
    }
    
    /**
     * Returns if rubrik has a changed extension.
     * @return
     */
    public boolean isChanged(){
        return repIdent.startsWith("++");
    }

    /* 
     * has values
     */
    public boolean hasValues(){
        return (values != null && values.length > 0) || (mediValues != null && mediValues.size() > 0);
    }

    
    public void setHasHierarchic(boolean isIt){this.hasHierarchic = isIt;}
    public int  getLevel(){return level;}
    public void setLevel(int newLevel){level = (byte)newLevel;}
    
    /**
     * Returns rubric as RepId + RubrId combined.
     * Without changed extension '++'!
     * @return
     */
    public String getRubricKey(){
        String rep = repIdent;
        if (rep.startsWith("++")){
            rep = repIdent.substring("++".length());
        }
        return rep + " " + rubrIdent + rubrPostfix;
    }
    //only used for isInRootOf
    private String  getRepIdentNoChangedExtension(){
        String rep = repIdent;
            if (rep.startsWith("++")){
            rep = repIdent.substring("++".length());
            }
        return rep;
    }

    /**
     * Returns rubric as RepId + RubrId combined.
     * With changed extension '++'!
     * @return
     */
    public String getRubricKeyWithChangedExtension(){
        return  repIdent + " " + rubrIdent + rubrPostfix;
    }
    
    /**
     * Fileindex of the repertory. 
     * </BR>Caution value 1 - Name is the first repertory.
     * @return
     */
    public int  getRepIndex(){return repIndex;}
    
    /**
     * Returns the search rubric.
     * <br>Used for sorting and searching. Delivers never null.
     * @param fullRubric including each subrubric level and the changed extension
     * @param plainText true delivers the text without search key conversion and without caching
     * @return rubric to search
     */
    public  String getSearchRubric(boolean fullRubric, boolean plainText){
        //no caching if plainText
        if (plainText){
            if (fullRubric){
                StringBuilder retVal = new StringBuilder(getRubricKeyWithChangedExtension()).append("  ");
                if (levelRubric != null){
                    for (String lv: levelRubric){
                        retVal.append(lv).append(" - ");
                    }
                }
                return retVal.append(rubric).toString();
            }
            return getRubricKey() + "  " + rubric;
        }
        // Cached search keys are cleared only in breakRepRubric, so later setLevelRubric or
        // setRubrPostfix calls leave stale keys in place.
        if (fullRubric){
            if (searchRubricFull == null){
                StringBuilder retVal = new StringBuilder(getRubricKeyWithChangedExtension()).append("  ");
                if (levelRubric != null){
                    for (String lv: levelRubric){
                        retVal.append(lv).append(" - ");
                    }
                }
                searchRubricFull = SearchUtil.getSearchKey(retVal.append(rubric).toString());
            }
            return searchRubricFull;
        }
        if (searchRubricNormal == null){
            searchRubricNormal = SearchUtil.getSearchKey(getRubricKey()  + "  " + rubric);
        }
        return searchRubricNormal;
    }

    public boolean hasHierarchic(){return hasHierarchic;}
      
    /**
     * Shift values from the old medi positions to the positions in newMedis.
     * @param newMedis
     */
    private void shiftValues(String[] newMedis){
        //map old to newMedis
        int[] nMedis = new int[newMedis.length];
        Arrays.fill(nMedis, 0);
        // Each non-zero value goes to the first remedy in newMedis whose name matches, ignoring
        // case. Remedies missing from newMedis lose their value.
        for (int i =0; i < medis.length; i++){
            if (medis[i] != null){
                int value = getValue(i);
                if (value != 0){
                    String oldName = medis[i];
                    //search new pos
                    for (int j = 0; j < newMedis.length; j++){
                        if (newMedis[j] != null){
                            if (newMedis[j].equalsIgnoreCase(oldName)){
                                nMedis[j] = value;
                                j = newMedis.length;    //end remap loop
                            }
                        }
                    }
                }
            }
        }                

        //load it
        values = null;
        int last = 0;
        // The new array is trimmed to the highest non-zero slot, and it stays null when nothing
        // maps past index 0.
        for (int i =0; i < nMedis.length; i++){
            if (nMedis[i] != 0){
                last = i;
            }
        }
        
        if (last > 0){
            values = new byte[last +1];
            for (int i =0; i < values.length; i++){
                values[i] = (byte)nMedis[i];
            }
        }        
        medis = newMedis;
    }
    
    /**
     * Return the rubrics used medis.
     * @return
     */
    public String[] getMedis(){return medis;}
    
    /**
     * Returns if the rubric has a value for the requested medi.
     * 
     * @param medi
     * @return
     */
    public boolean containsMedi(String medi){
        if (medi != null){
            // Index 0 is skipped, because that medi slot is unused.
            for (int i=1; i < medis.length; i++){
                if (medi.equalsIgnoreCase(medis[i])){
                    int value = getValue(i);
                    return value > 0;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns values array sorted according medis.
     * @return values per medi index, empty if there are none.
     */
    public int[] getValues(){
        if (values == null && mediValues != null){
            int[] retVal = new int[medis.length];
            for (int i=0; i < mediValues.size(); i++){
                retVal[mediValues.getPos(i)] = mediValues.getValue(i);
            }
            return retVal;
        }else if (values != null){
            int[] retVal = new int[values.length];
            for (int i=0; i < values.length; i++){
                retVal[i] = values[i];
            }
            return retVal;
        }else{
            return new int[0];
        }
    }
    
    /**
     * 
     * @param index index for medis array
     * @return 0 if there is no value for the medi index
     */
    public int getValue(int index){
        // Indexes past the end of the dense array fall through to the sparse values, and a miss in
        // both gives 0.
        if (values != null && index < values.length){
            return values[index];
        }
        if (mediValues != null){
            for (int i=0; i < mediValues.size(); i++){
                if (mediValues.getPos(i) == index){
                    return mediValues.getValue(i);
                }
            }
        }
        return  0; 
    }

    /**
     * Check if the other rubric starts with the same rubricIdent AND repIdent.
     * Because the rubricIdent from the sorted search rubric iterator is always
     * bigger or of same length so the other rubricIdent begins with rubrIdent. 
     * @param other
     * @return
     */
    public boolean isInRootOf(Rubric other){
        if (other == null){return false;}
        // This is only a prefix test, so "22" also counts as the root of "225" when the repIdent
        // matches.
        if (other.getRubrIdent().startsWith(this.getRubrIdent())){
            if (other.getRepIdentNoChangedExtension().equals(this.getRepIdentNoChangedExtension())){
               return true;
            }
        }
        return false;
    }
    
    public void setRubrPostfix(String rubrIdentPostfix) {
        if(rubrIdentPostfix == null){rubrIdentPostfix = "";}
        this.rubrPostfix = rubrIdentPostfix;
    }
    

    /**
     * For rubrics generated by using of CrDb only.
     * (this index specify the entry of CrDB which contains this rubric)
     * @return
     */
    public int getCrDbMainEntryIndex() {
        return crDbMainEntryIndex;
    }
    
    public int getValueCount(){
        int res = 0;
        if (mediValues != null){
            res = mediValues.size();
        }else if (values != null){
            for (byte v : values){
                if (v > 0){res++;}
            }
        }
        return res;
    }

    //***********************************************************
    //********** Methods Override Object ************************
    //***********************************************************
    public boolean equals(Object r2){
        if (r2 instanceof Rubric){
            return getRubricKeyWithChangedExtension().equals(((Rubric)r2).getRubricKeyWithChangedExtension());
        }
        return false;
    }
    
    public int compareTo(Rubric r2){
        if (r2 != null){
            // Underscores are treated as spaces, so they sort like word breaks. A null argument
            // sorts after this rubric.
            String r1Key = getSearchRubric(true, false).replace('_', ' ');
            String r2Key = r2.getSearchRubric(true, false).replace('_', ' ');
            return r1Key.compareTo(r2Key);
        }else{
            return -1;
        }
    }
    
    /** 
     * @return rubricKey 
     */
    public String toString(){
        return getRubricKeyWithChangedExtension();
    }
    
    public int hashCode(){
        return getRubricKeyWithChangedExtension().hashCode();
    }
    
    /**
     * Returns rubric 
     * - 'Full word Rubric with Level'
     * - ';' separated medi letters line
     * - ';' separated values
     * @return
     */
    public String getRubricAndValuesIn3Lines(){
        StringBuilder retVal = new StringBuilder(getFullRubricLong() + "\n");
        for (String m : medis){
            retVal.append(m).append(";");
        }
        retVal.append("\n");
        for (int v: getValues()){
            retVal.append(v).append(";");
        }
        retVal.append("\n");
        return retVal.toString();
    }
}
