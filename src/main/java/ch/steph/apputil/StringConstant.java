package ch.steph.apputil;

/**
 * Holds the string keys used to look up user-facing text; each constant's value is the key, not
 * the shown text. Only the value matters at lookup, so changing a value changes which text is
 * found, while renaming a field only touches Java references. Some values keep mixed case, such as
 * "countField_rubric" and "option_alphaSort", and Java string comparison is case-sensitive, so
 * write them exactly as they stand. A few fields differ from their value, such as OPTION_LANG with
 * "option_language" and OPTION_CR_TYP0 with "option_cr0", so search by the value when tracing a
 * text. All fields are static final String constants, so the compiler may copy them into the
 * classes that use them; after changing a value, recompile those classes too.
 */
public class StringConstant {

	/**
	 * Help for the application.
	 */
	public static final String APP_HELP = "app_help";
	
	/**
	 * Question before program termination or creating new case or patient ("Save now?").
	 */
	public static final String ASK_NOT_SAVED_1 = "ask_not_saved_1";
	/**
	 * Error-Message for new patient or new consultation. No changes made to the case.
	 */
	public static final String ASK_NOT_SAVED_2 = "ask_not_saved_2";
	/**
	 * Info for save a rubric, but case already stored in database with rubric and inactive rubric.
	 */
	public static final String ASK_NOT_SAVED_2b = "ask_not_saved_2b";
	
	/**
	 * Text for Tool-Tip "Author".
	 */
	public static final String AUTHOR_NAME = "author_name";
	/**
	 * Text for Tool-Tip "Compiled on".
	 */
	public static final String AUTHOR_DATE = "author_date";

	/**
	 * Button for back
	 */
	public static final String BACK = "back";
	/**
	 * Button for delete confirmation.
	 */
	public static final String BUTTON_BETWEEN = "button_between";
	/**
	 * Button for delete confirmation: Just remove.
	 */
	public static final String BUTTON_BETWEEN_MIDDLE = "button_between_middle";
	/**
	 * Button for delete confirmation: delete database.
	 */
	public static final String BUTTON_BETWEEN_SMALL = "button_between_small";
	/**
	 * Button for cancel. Cancel the actual action.
	 */
	public static final String BUTTON_CANCEL = "button_cancel";
	/**
	 * Button to copy to the clipboard.
	 */
	public static final String BUTTON_CLIPBOARD = "button_clipboard";
	/**
	 * Button key for closing a window or dialog. Unlike BUTTON_CANCEL, its documented meaning does
	 * not include cancelling the current action.
	 */
	public static final String BUTTON_CLOSE = "button_close";
	/**
	 * Button for copy the data dir to file.
	 */
	public static final String BUTTON_COPY_DATADIR = "button_copy_datadir";
	/**
	 * Button for paste a form text from the clipboard.
	 */
	public static final String BUTTON_COPY_TEMPLATE = "button_copy_template";
	/**
	 * Button key for a negative answer, paired with BUTTON_YES in yes/no questions.
	 */
	public static final String BUTTON_NO = "button_no";
	/**
	 * Button key for confirming. PROGINFO_BUTTON is a separate key for the OK button of the start
	 * information, so changing this one does not affect that dialog.
	 */
	public static final String BUTTON_OK = "button_ok";
	/**
	 * Button for search for data directory.
	 */
	public static final String BUTTON_SEARCH_DIR = "button_search_dir";
	/**
	 * Button for select an item.
	 */
	public static final String BUTTON_SELECT = "button_select";
	/**
	 * Button key for selecting every item in a list; pairs with BUTTON_SELECT_NONE.
	 */
	public static final String BUTTON_SELECT_ALL = "button_select_all";
	/**
	 * Button key for clearing the whole selection; the opposite of BUTTON_SELECT_ALL.
	 */
	public static final String BUTTON_SELECT_NONE = "button_select_none";
	/**
	 * Button key for a positive answer, paired with BUTTON_NO.
	 */
	public static final String BUTTON_YES = "button_yes";

	/**
	 * Sort option "Case by hit".
	 */
	public static final String CASE_BY_HIT = "case_by_hit";
	/**
	 * Sort option "Case by grade".
	 */
	public static final String CASE_BY_GRADE = "case_by_grade";
	/**
	 * Text or title to change a rubric.
	 */
	public static final String CASE_RUBRIC_CHANGE = "case_rubric_change";
	/**
	 * Question to change all a rubric.
	 */
	public static final String CASE_RUBRIC_CHANGEALL = "case_rubric_changeall";
	/**
	 * Title for adding a rubric.
	 */
	public static final String CASE_RUBRIC_NEW = "case_rubric_new";
	/**
	 * Question for adding a rubric. More info. Create a remark for the case.
	 */
	public static final String CASE_RUBRIC_NEWALL = "case_rubric_newall";
	/**
	 * First part of question for adding a rubric. Text "rubric not found in rubric database".
	 */
	public static final String CASE_RUBRIC_NEW1 = "case_rubric_new1";
	/**
	 * Second part of question for adding a rubric. Text "Added in the case file".
	 */
	public static final String CASE_RUBRIC_NEW2 = "case_rubric_new2";
	
	/**
	 * Tool-tip for button or menu to copy to the clipboard.
	 */
	public static final String CLIPBOARD = "clipboard";

	/**
	 * Tool-tip for possible user input in a field.
	 */
	public static final String INPUTFIELD_TOOLTIP = "inputfield_tooltip";
	
	
	/**
	 * Tool-Tip text for special colors in input field.
	 */
	public static final String INPUT_MM_TOOLTIP = "input_mm_tooltip"; 
	
	/**
	 * Title for number of rubric entries.
	 */
	public static final String COUNTFIELD_RUBRIC = "countField_rubric";
	/**
	 * Title for visible entries.
	 */
	public static final String COUNTFIELD_SHOW = "countField_show";
	
	/**
	 * DialogTitle for File directory
	 */
	public static final String DIALOG_FILE = "dialog_file";
	
	/**
	 * Filter rubrics. Option over "Filter field".
	 */
	public static final String FILTER_COUNT1 = "filter_count1";
	/**
	 * Filter rubrics. Option over "Filter field".
	 */
	public static final String FILTER_COUNT2 = "filter_count2";
	/**
	 * Filter rubrics. Option over "Filter field".
	 */
	public static final String FILTER_FAM = "filter_fam";
	/**
	 * Filter rubrics. Option over "Filter field".
	 */
	public static final String FILTER_MED = "filter_med";
	/**
	 * Filter rubrics. Option over "Filter field".
	 */
	public static final String FILTER_STOP = "filter_stop";
	/**
	 * Title for filter rubric.
	 */
	public static final String FILTER_TITLE = "filter_title";
	/**
	 * Tool-tip to filter the rubric list. disable the rubric list.
	 */
	public static final String FILTER_TOOLTIP = "filter_tooltip";

	/**
	 * Walking machine. Button: continue waiting thread.
	 */
	public static final String FIRST_CB = "first_cb";
	/**
	 * Walking machine. Title: Time-stamp for first date.
	 */
	public static final String FIRST_WAIT = "first_wait";
	/**
	 * Walking machine. Title: Time-stamp for second date.
	 */
	public static final String SECOND_WAIT = "second_wait";

	/**
	 * Execute form builder command. Tool tip text for button.
	 */
	public static final String FORM_ACCEPT = "form_accept";
	/**
	 * Form builder. Button: Delete form.
	 */
	public static final String FORM_BUTTON_DEL_FORM = "form_button_del_form";
	/**
	 * Template form: Button with tool tip text; Delete line.
	 */
	public static final String FORM_BUTTON_DELLINE = "form_button_delline";
	/**
	 * Template form: Button with tool-tip text: Load a case from file.
	 */
	public static final String FORM_BUTTON_LOADCASE = "form_button_loadcase";
	/**
	 * Template form: Button with tool-tip text: "Load a text-file".
	 */
	public static final String FORM_BUTTON_LOADFILE = "form_button_loadfile";
	/**
	 * Template form: Button with tool-tip text: "Create a new form."
	 */
	public static final String FORM_BUTTON_NEW_FORM = "form_button_new_form";
	/**
	 * Template form: Button with tool-tip text: New text.
	 */
	public static final String FORM_BUTTON_NEW_TEXT = "form_button_new_text";
	/**
	 * Template form: Button with tool-tip text: New title.
	 */
	public static final String FORM_BUTTON_NEW_TITLE = "form_button_new_title";
	/**
	 * Text for check-box to switch a label between polar and rubric.
	 */
	public static final String FORM_CHECK_POLAR = "form_check_polar";
	/**
	 * Dialog: "The entire template will be deleted." Confirmation needed.
	 */
	public static final String FORM_DELCONFIRM1 = "form_delconfirm1";
	/**
	 * Dialog: "Close editing?" Confirmation needed.
	 */
	public static final String FORM_DELCONFIRM2 = "form_delconfirm2";
	/**
	 * Form button label for a polar. Creating a new form windw.
	 */
	public static final String FORM_LABEL_POLAR = "form_label_polar";
	/**
	 * Form button label for a rubric. Creating a new form windw.
	 */
	public static final String FORM_LABEL_RUBRIC = "form_label_rubric";
	/**
	 * Form button label for a pure text. Creating a new form windw.
	 */
	public static final String FORM_LABEL_TEXT = "form_label_text";
	/**
	 * Template list. Title for column 0: List position.
	 */
	public static final String FORM_LIST_COL1 = "form_list_col1";
	/**
	 * Template list. Title for column 1: icons "Edit".
	 */
	public static final String FORM_LIST_COL2 = "form_list_col2";
	/**
	 * Template list. Title for column 2: Line type.
	 */
	public static final String FORM_LIST_COL3 = "form_list_col3";
	/**
	 * Template list. Title for column 3: Data.
	 */
	public static final String FORM_LIST_COL4 = "form_list_col4";
	/**
	 * Title for a pop-up: Movement of the polar to right or wrong side.
	 */
	public static final String FORM_NEXT_POLAR = "form_next_polar";
	/**
	 * Error message to the server for the case data. Not all form lines are imported from the tempate.
	 */
	public static final String FORM_SERVE_CASE_NOT_DONE = "form_serve_case_not_done";
	/**
	 * Error-message from internet access. The bytes are not written.
	 */
	public static final String FORM_SERVE_DATA = "form_serve_data";
	/**
	 * General error message for internet access.
	 */
	public static final String FORM_SERVE_PROBLEM = "form_serve_problem";
	/**
	 * Error message to the server for the case data. Rubric not found in database.
	 */
	public static final String FORM_SERVE_RUB_NOT_FOUND = "form_serve_rub_not_found";
	/**
	 * Title for the form builder.
	 */
	public static final String FORM_TITLE = "form_title";
	/**
	 * RadioButton pre-select "Form for the patient".
	 */
	public static final String FORM_TYP_PAT = "form_typ_pat";
	/**
	 * RadioButton pre-select "Typical template".
	 */
	public static final String FORM_TYP_DOCT = "form_typ_doct";

	/**
	 * Hierarchic representation for all medicines. Level description text.
	 */
	public static final String HIERARCHIC_TEXT = "hierarchic_text";
	
	/**
	 * Hint text "Close the pop-Up. Without executing".
	 */
	public static final String HINT_ESCAPE = "hint_escape";
	/**
	 * Hint text: "Start the entry".
	 */
	public static final String HINT_ENTER = "hint_enter";
	/**
	 * Hint text: "Suspend the time for this date".
	 */
	public static final String HINT_SPACE = "hint_space";
	/**
	 * Hint text: "Delete the date".
	 */
	public static final String HINT_BACKSPACE = "hint_backspace";
	
	/**
	 * First drop column label for join function.
	 */
	public static final String JOIN_DROP_1 = "join_drop_1";
	/**
	 * Second drop column label for join function.
	 */
	public static final String JOIN_DROP_2 = "join_drop_2";
	/**
	 * Third drop column label for join function.
	 */
	public static final String JOIN_DROP_3 = "join_drop_3";
	/**
	 * Text before the first drop-down list for join window.
	 */
	public static final String JOIN_LABEL_1 = "join_label_1";
	/**
	 * Text after the first drop-down list for join window.
	 */
	public static final String JOIN_LABEL_2 = "join_label_2";
	/**
	 * Text after the second drop-down list for join window.
	 */
	public static final String JOIN_LABEL_3 = "join_label_3";
	/**
	 * Text after the second drop-down list for join window.
	 */
	public static final String JOIN_LABEL_4 = "join_label_4";
	/**
	 * Text after the third drop-down list for join window.
	 */
	public static final String JOIN_LABEL_5 = "join_label_5";
	/**
	 * Text after the fourth drop-down list for join window.
	 */
	public static final String JOIN_LABEL_6 = "join_label_6";
	/**
	 * Text for join entires separator, usually "+".
	 */
	public static final String JOIN_TEXT_PLUS = "join_text_plus";
	/**
	 * Title of join window.
	 */
	public static final String JOIN_TITLE = "join_title";
	
	/**
	 * Title for file chooser. Select a case file to load.
	 */
	public static final String LOAD_CASE = "load_case";
	/**
	 * Title for the file chooser. Select a image file to load.
	 */
	public static final String LOAD_IMAGE = "load_image";
	/**
	 * Creating a new case. open comparison with results from medicine rubric.
	 * Label before combo-box entries.
	 */
	public static final String MEDICOMP_FROM = "medicomp_from";
	/**
	 * Creating a new case. open comparison with results from medicine rubric.
	 * Label after combo-box entries.
	 */
	public static final String MEDICOMP_TEXT1 = "medicomp_text1";
	/**
	 * Creating a new case. open comparison with results from medicine rubric.
	 * Depends from the tool tip.
	 */
	public static final String MEDICOMP_TEXT2 = "medicomp_text2";
	/**
	 * Label after Image size.
	 */
	public static final String MEDICOMP_TEXT3 = "medicomp_text3";

	/**
	 * Menu "Change".
	 */
	public static final String MENU_CHANGE = "menu_change";
	/**
	 * Menu file.
	 */
	public static final String MENU_FILE = "menu_file";
	/**
	 * Menu compare medicine.
	 */
	public static final String MENU_FILE_COMP_MEDI = "menu_file_comp_medi";
	/**
	 * Menu file: "Exit".
	 */
	public static final String MENU_FILE_EXIT = "menu_file_exit";
	/**
	 * Menu: "Dynamic search".
	 */
	public static final String MENU_FILE_MM_DYNA = "menu_file_mm_dyna";
	/**
	 * Menu: "Search".
	 */
	public static final String MENU_FILE_MM_PLUS = "menu_file_mm_plus";
	/**
	 * Menu file: New case.
	 */
	public static final String MENU_FILE_NEW = "menu_file_new";
	/**
	 * Menu file: New patient.
	 */
	public static final String MENU_FILE_NEXT = "menu_file_next";
	/**
	 * Menu file: "Open file".
	 */
	public static final String MENU_FILE_OPEN = "menu_file_open";
	/**
	 * Menu: Create a grid-table from one or multiple csv files from a directory.
	 */
	public static final String MENU_FILE_IMPORT = "menu_file_import";
	/**
	 * Menu file: Patient.
	 */
	public static final String MENU_FILE_PATIENT = "menu_file_patient";
	/**
	 * Menu file: Print the graphical score sheet.
	 */
	public static final String MENU_FILE_PRINT = "menu_file_print";
	/**
	 * Menu file: Print the graphical score sheet.
	 */
	public static final String MENU_FILE_PRINTLINES = "menu_file_printlines";
	/**
	 * Menu file: "Result". Analytic repertory.
	 */
	public static final String MENU_FILE_RESULT = "menu_file_result";
	/**
	 * Menu file: "Search by rubric". Open the search window.
	 */
	public static final String MENU_FILE_RUBRIC = "menu_file_rubric";
	/**
	 * Menu file: "Save". Save the current case and goes to list page.
	 */
	public static final String MENU_FILE_SAVE = "menu_file_save";
	/**
	 * Menu file: "Save as".
	 */
	public static final String MENU_FILE_SAVE_AS = "menu_file_save_as";
	/**
	 * Menu file: Show repertory by name.
	 */
	public static final String MENU_FILE_SHOW = "menu_file_show";
	/**
	 * Menu file: Show repertory by period.
	 */
	public static final String MENU_FILE_SHOW2 = "menu_file_show2";
	/**
	 * Menu file: Web site.
	 */
	public static final String MENU_FILE_WEB = "menu_file_web";
	/**
	 * Menu "Form".
	 */
	public static final String MENU_FORM = "menu_form";
	/**
	 * Menu "Form": "Browser".
	 */
	public static final String MENU_FORM_BROWSER = "menu_form_browser";
	/**
	 * Menu "Form": "Form-Builder".
	 */
	public static final String MENU_FORM_BUILDER = "menu_form_builder";
	/**
	 * Menu "Form": "Extern Browser".
	 */
	public static final String MENU_FORM_EXTBROWSER = "menu_form_extbrowser";
	/**
	 * Menu "Form": Import template.
	 */
	public static final String MENU_FORM_IMPORT = "menu_form_import";
	/**
	 * Menu "Form": "Prepare".
	 */
	public static final String MENU_FORM_PREPARE = "menu_form_prepare";
	/**
	 * Menu "Help".
	 */
	public static final String MENU_HELP = "menu_help";
	/**
	 * Menu "Help": "Author".
	 */
	public static final String MENU_HELP_AUTHOR = "menu_help_author";
	/**
	 * Menu "Help": "Help".
	 */
	public static final String MENU_HELP_HELP = "menu_help_help";
	/**
	 * Menu "Help": "Materia medica".
	 */
	public static final String MENU_HELP_MM = "menu_help_mm";
	/**
	 * Menu "Help": "Option".
	 */
	public static final String MENU_HELP_OPTION = "menu_help_option";
	/**
	 * Menu "Help": "about".
	 */
	public static final String MENU_HELP_PROG = "menu_help_prog";
	/**
	 * Menu "Help": "Register".
	 */
	public static final String MENU_HELP_REGISTER = "menu_help_register";
	/**
	 * Menu "Help": "Repertory".
	 */
	public static final String MENU_HELP_REP = "menu_help_rep";
	/**
	 * Shown menu "Edit/Copy" from repertory list entry.
	 */
	public static final String MENU_LIST_COPY = "menu_list_copy";
	/**
	 * Shown menu "Edit/Copy" from repertory list entry.
	 * From double polar.
	 */
	public static final String MENU_LIST_DOUBLES_COPY = "menu_list_doubles_copy";
	/**
	 * Bold menu: Menu headline for "Look".
	 */
	public static final String MENU_LOOK = "menu_look";
	/**
	 * Menu "Medicines" from "Help".
	 */
	public static final String MENU_MED = "menu_med";
	/**
	 * Menu "Search": "Medicine" from "Help". Search input field.
	 */
	public static final String MENU_MED_MM = "menu_med_mm";
	/**
	 * Menu "Medicine" from "Help".
	 */
	public static final String MENU_MED_X = "menu_med_x";
	/**
	 * Menu "Search in all Materia Medica" from "File".
	 */
	public static final String MENU_SEARCH_ALL = "menu_search_all";
	/**
	 * Menu "Edit": "Medicine" from "Help".
	 */
	public static final String MENU_MM_EDIT = "menu_mm_edit";
	/**
	 * Menu "Result": Menu "Result" from "File".
	 */
	public static final String MENU_RESULT = "menu_result";
	/**
	 * Menu "Result" from "Result": "combine".
	 */
	public static final String MENU_RESULT_COMBINE = "menu_result_combine";
	/**
	 * Menu "Result" from "Result": "Copy".
	 */
	public static final String MENU_RESULT_COPY = "menu_result_copy";
	/**
	 * Menu "Result" from "Result": "Delete".
	 */
	public static final String MENU_RESULT_DELETE = "menu_result_delete";
	/**
	 * Menu "Result" from "Result": "divide".
	 */
	public static final String MENU_RESULT_DIV = "menu_result_div";
	/**
	 * Menu "Result" from "Result": "Down".
	 */
	public static final String MENU_RESULT_DOWN = "menu_result_down";
	/**
	 * Menu "Result" from "Result": "multiply".
	 */
	public static final String MENU_RESULT_MULT = "menu_result_mult";
	/**
	 * Menu "Sort".
	 */
	public static final String MENU_RESULT_SORT = "menu_result_sort";
	/**
	 * Popup menu "Result" for repertory list.
	 */
	public static final String MENU_RESULT_SORT2 = "menu_result_sort2";
	/**
	 * Menu "Result" from "Result": "Up".
	 */
	public static final String MENU_RESULT_UP = "menu_result_up";
	/**
	 * Menu "Result" from "Result": Word cloud.
	 */
	public static final String MENU_RESULT_WORDLE = "menu_result_wordle";
	/**
	 * Menu "Rubric" from "Edit".
	 */
	public static final String MENU_RUBRIC_SHOW = "menu_rubric_show";
	/**
	 * Menu "Search".
	 */
	public static final String MENU_SEARCH = "menu_search";
	/**
	 * Menu "Search": Export the list.
	 */
	public static final String MENU_SEARCH_EXPORT = "menu_search_export";
	/**
	 * Menu "Search": Hierarchic representation.
	 */
	public static final String MENU_SEARCH_HIERARCHIC = "menu_search_hierarchic";
	/**
	 * Menu "Search": Show hierarchic representation.
	 */
	public static final String MENU_SEARCH_SHOW_HIERARCHIC = "menu_search_show_hierarchic";
	/**
	 * "New selection" from "Search" being in "Selected medicines".
	 */
	public static final String MENU_SEARCH_NEW = "menu_search_new";
	/**
	 * Menu "Search": "Searching with add".
	 */
	public static final String MENU_SEARCH_PLUS = "menu_search_plus";
	/**
	 * Menu "Search by": "Select" from "Medicine".
	 */
	public static final String MENU_SEARCH_SELECT = "menu_search_select";
	/**
	 * Menu "Search by": "Select/Enter New" from "Medicine".
	 */
	public static final String MENU_SEARCH_SEL_0 = "menu_search_sel_0";
	/**
	 * Menu "medicines" of "search".
	 */
	public static final String MENU_SEARCH_SHOW = "menu_search_show";
	/**
	 * Menu "Sort".
	 */
	public static final String MENU_SORT = "menu_sort";
	/**
	 * Menu "Sort": by hit.
	 */
	public static final String MENU_SORT_BY_HIT = "menu_sort_by_hit";
	/**
	 * Edit menu: sort the filter list.
	 */
	public static final String MENU_SORT_BY_POLAR = "menu_sort_by_polar";
	/**
	 * Menu "Sort": by rating.
	 */
	public static final String MENU_SORT_BY_RATING = "menu_sort_by_rating";
	/**
	 * Menu "Sort": by rubric.
	 */
	public static final String MENU_SORT_BY_RUBRIC = "menu_sort_by_rubric";
	/**
	 * Menu headline for "Filter".
	 */
	public static final String MENU_SORT_FILTER = "menu_sort_filter";
	/**
	 * Super menu: for the generation of MM and rubric html based on the data in database.
	 */
	public static final String MENU_SUPER_GEN_HTML = "menu_super_gen_html";
	/**
	 * Super menu: check the correct rubric reference in form templates.
	 */
	public static final String MENU_SUPER_FORM_CHECK = "menu_super_form_check";
	/**
	 * Menu "Window".
	 */
	public static final String MENU_WIN = "menu_win";
	/**
	 * Menu "Window": "Arrange".
	 */
	public static final String MENU_WIN_ARRANGE = "menu_win_arrange";
	/**
	 * Menu "Window": "Consultation".
	 */
	public static final String MENU_WIN_CONSULT = "menu_win_consult";
	/**
	 * Menu "Window": "Close".
	 */
	public static final String MENU_WIN_CLOSE = "menu_win_close";
	/**
	 * Menu "Window": "Delete".
	 */
	public static final String MENU_WIN_DELETE = "menu_win_delete";
	/**
	 * Menu "Window": "Initialize".
	 */
	public static final String MENU_WIN_INIT = "menu_win_init";
	/**
	 * Menu "Window": "Notes".
	 */
	public static final String MENU_WIN_NOTE = "menu_win_note";
	/**
	 * Menu "Window": "Save".
	 */
	public static final String MENU_WIN_SAVE = "menu_win_save";

	/**
	 * Question after update of program or Java version (Win-registry). Should program reinitializing the configuration files ("INI" och "Preferences").
	 * Information text. Window title.
	 */
	public static final String MESSAGE_AUTHOR_RESTART = "message_author_restart";
	/**
	 * Error message for the data directory.
	 */
	public static final String MESSAGE_DEFINE_DATAPATH = "message_define_datapath";
	/**
	 * Question after update of program or Java version (Win-registry). Should program reinitializing the configuration files ("INI" och "Preferences").
	 * First text block.
	 */
	public static final String MESSAGE_REINIT_1 = "message_reinit_1";
	/**
	 * Question after update of program or Java version (Win-registry). Should program reinitializing the configuration files ("INI" och "Preferences").
	 * Question.
	 */
	public static final String MESSAGE_REINIT_2 = "message_reinit_2";
	/**
	 * Title for the information-message after reinitialization.
	 */
	public static final String MESSAGE_REINIT_4 = "message_reinit_4";
	/**
	 * Info message if user moves mouse from main window to a separate edit rubric window. Rubric should be exported.
	 * Info. Window title.
	 */
	public static final String MESSAGE_RUBRIC_EXPORTET_1 = "message_rubric_exportet_1";
	
	/**
	 * Info message if user moves mouse from main window to a separate edit rubric window.
	 * Rubric was exported before, and should does do it once again.
	 * Info. Window title.
	 */
	public static final String MESSAGE_RUBRIC_EXPORTET_2 = "message_rubric_exportet_2";
	/**
	 * Info message if user moves mouse from main window to a separate edit rubric window.
	 * Rubric is used from another patient, changes lost.
	 * Info. Window title.
	 */
	public static final String MESSAGE_RUBRIC_EXPORTET_3 = "message_rubric_exportet_3";
	/**
	 * Info message if the user is leaving the Rubric Editor window and the current rubric is used in another patient.
	 * Error. Window title.
	 */
	public static final String MESSAGE_RUBRIC_USED = "message_rubric_used";
	/**
	 * Materia medica. For file chooser.
	 */
	public static final String MM = "mm";

	/**
	 * List header for other added medicine.
	 */
	public static final String MM_ADDED_TITLE = "mm_added_title";
	/**
	 * No medicine found to compare for the text.
	 */
	public static final String MM_NOMED_1 = "mm_nomed_1";
	/**
	 * No medicine found to compare for the window title.
	 */
	public static final String MM_NOMED_1a = "mm_nomed_1a";
	/**
	 * No medicine found to compare for the separator: Computing result.
	 */
	public static final String MM_NOMED_2 = "mm_nomed_2";
	/**
	 * No medicine found to compare for the separator: Make a copy as result.
	 */
	public static final String MM_NOMED_3 = "mm_nomed_3";
	/**
	 * No medicine found to compare for the separator: Or enter medicine name to compare.
	 */
	public static final String MM_NOMED_4a = "mm_nomed_4a";
	/**
	 * No medicine found to compare for the separator: Or enter medicine name to compare.
	 */
	public static final String MM_NOMED_4b = "mm_nomed_4b";
	/**
	 * Medicines are imported in the user text format.
	 */
	public static final String MM_OWN_TITLE = "mm_own_title";
	/**
	 * Field label for message text.
	 */
	public static final String MSG_TITLE = "msg_title";
	/**
	 * Change the atmosphere, wrong direction, right.
	 */
	public static final String MSG_WITH2_ON = "msg_with2_on";
	/**
	 * Change the atmosphere, right direction, wrong.
	 */
	public static final String MSG_WITH2_OFF = "msg_with2_off";
	/**
	 * Change the atmosphere, wrong direction, right.
	 */
	public static final String MSG_WITH1_ON = "msg_with1_on";
	/**
	 * Change the atmosphere, right direction, wrong.
	 */
	public static final String MSG_WITH1_OFF = "msg_with1_off";
	/**
	 * Change the atmosphere, counter.
	 */
	public static final String MSG_BY_HIT_ON = "msg_by_hit_on";

	/**
	 * Change the atmosphere, counter.
	 */
	public static final String MSG_BY_VALUE_ON = "msg_by_value_off";

	/**
	 * Change the atmosphere start.
	 */
	public static final String MSG_BY_POLAR = "msg_by_polar";

	/**
	 * Name of a picture.
	 */
	public static final String MSG_NAME_OF_PICTURE = "msg_name_of_picture";

	/**
	 * Option "Sorting alphabetically".
	 */
	public static final String OPTION_ALPHASORT = "option_alphaSort";
	/**
	 * Data backup path.
	 */
	public static final String OPTION_BACKUP_DIR = "option_backup_dir";
	/**
	 * Text for empty input field data base. Cave-text.
	 */
	public static final String OPTION_CAVE = "option_cave";
	/**
	 * Option: "Change all, task = 0".
	 */
	public static final String OPTION_CR_TYP0 = "option_cr0";
	/**
	 * Option "Change by name, task = 1".
	 */
	public static final String OPTION_CR_TYP1 = "option_cr1";
	/**
	 * Option: "Apply to all, task = 2".
	 */
	public static final String OPTION_CR_TYP2 = "option_cr2";
	/**
	 * Option: shorten the rubrics at " ¦ ".
	 */
	public static final String OPTION_CUT_ALL_RUBRICS = "option_cut_all_rubrics";
	/**
	 * Patient data directory.
	 */
	public static final String OPTION_DATA_DIR = "option_data_dir";
	/**
	 * Option: "Remarks to actual patient".
	 */
	public static final String OPTION_DATA_REMARK = "option_data_remark";
	/**
	 * Option: "Additional font size".
	 */
	public static final String OPTION_DELTA_FONT = "option_delta_font";
	/**
	 * Option "Polar rating table".
	 */
	public static final String OPTION_EXT_RUBRIC = "option_ext_rubric";
	/**
	 * Option: "Password".
	 */
	public static final String OPTION_FORM_PW = "option_form_pw";
	/**
	 * Option "Generate graphic comparison".
	 */
	public static final String OPTION_GRAPH_COPY = "option_graph_copy";
	/**
	 * Option "language", window.
	 */
	public static final String OPTION_LANG = "option_language";
	/**
	 * Option "German".
	 */
	public static final String OPTION_LANG_DE = "option_lang_de";
	/**
	 * Option "English".
	 */
	public static final String OPTION_LANG_EN = "option_lang_en";
	/**
	 * Option: "Maximum number of medicines to add".
	 */
	public static final String OPTION_MM_COUNT = "option_mm_count";
	/**
	 * Option: "Start with note".
	 */
	public static final String OPTION_OPEN_NOTE = "option_open_note";
	/**
	 * Option: "Images folder".
	 */
	public static final String OPTION_PAT_DIR = "option_pat_dir";
	/**
	 * Option: "Maximum size for images".
	 */
	public static final String OPTION_PAT_IMAGE = "option_pat_image";
	/**
	 * Option: "History does not start if area is empty".
	 */
	public static final String OPTION_PAT_LABEL = "option_pat_label";
	/**
	 * Option: "Start by opening the last case".
	 */
	public static final String OPTION_PAT_START = "option_pat_start";
	/**
	 * Option "Arithmetic 0".
	 */
	public static final String OPTION_POLARARITHMETIC0 = "option_polarArithmetic0";
	/**
	 * Option "Arithmetic 2".
	 */
	public static final String OPTION_POLARARITHMETIC2 = "option_polarArithmetic2";
	/**
	 * Option "Arithmetic 3".
	 */
	public static final String OPTION_POLARARITHMETIC3 = "option_polarArithmetic3";
	/**
	 * Option "Arithmetic 4".
	 */
	public static final String OPTION_POLARARITHMETIC4 = "option_polarArithmetic4";
	/**
	 * Option "Change all, arithmetic calculation".
	 */
	public static final String OPTION_POLARARITHMETIC = "option_polarArithmetic";
	/**
	 * Option "Store polar at end of line".
	 */
	public static final String OPTION_POLARATEND = "option_polarAtEnd";
	/**
	 * Option "Change all, relative position".
	 */
	public static final String OPTION_POLARRELATIVE = "option_polarRelative";
	/**
	 * Option "Change by name, absolute display".
	 */
	public static final String OPTION_POLARSIMPLE = "option_polarSimple";
	/**
	 * Option "Load all consultations".
	 */
	public static final String OPTION_LOAD_ALL_REP = "option_load_all_rep";
	/**
	 * Option: Printer font size.
	 */
	public static final String OPTION_PRINT_FONT = "option_print_font";
	/**
	 * Option: "Print blank lines".
	 */
	public static final String OPTION_PRINT_BLANK_LINES = "option_print_blank_lines";
	/**
	 * Option: "Page break on change of rubrics".
	 */
	public static final String OPTION_PRINT_DIVIDED = "option_print_divided";
	/**
	 * Option "Use repertory of that date".
	 */
	public static final String OPTION_REPID = "option_repid";
	/**
	 * Option: "Standard repertory variable". Taking into account.
	 */
	public static final String OPTION_STANDARD_ACTIVE = "option_standard_active";
	/**
	 * Option: "Standard repertory variable". Not taking into account.
	 */
	public static final String OPTION_STANDARD_INACTIVE = "option_standard_inactive";
	/**
	 * Option "Show medicine family".
	 */
	public static final String OPTION_SHOW_COLORFAMILY = "option_show_colorFamily";
	/**
	 * Option "Show miasm color".
	 */
	public static final String OPTION_SHOW_COLORMIASMA = "option_show_colorMiasma";
	/**
	 * Option "Show medicines with rubrics". Repertory only.
	 */
	public static final String OPTION_SHOW_MEDI_WITH_RUBRIC = "option_show_medi_with_rubric";
	/**
	 * Option "Show medicine matrix".
	 */
	public static final String OPTION_SHOW_MEDPLUS = "option_show_medplus";
	/**
	 * Option "Show repertory with yellow with message rating".
	 */
	public static final String OPTION_SHOW_WITH_HILITE = "option_show_with_hilite";
	/**
	 * Option window: Settings: Header.
	 */
	public static final String OPTION_TITLE = "option_title";
	/**
	 * Option: Header for directories.
	 */
	public static final String OPTION_TITLE_DIR = "option_title_dir";
	/**
	 * Option: Header for setting main data.
	 */
	public static final String OPTION_TITLE_MAIN = "option_title_main";
	/**
	 * Option: Patient: Consultation and data cluster.
	 */
	public static final String OPTION_TITLE_PAT = "option_title_pat";
	/**
	 * Option: Header for Internet connection.
	 */
	public static final String OPTION_TITLE_WEB = "option_title_web";
	/**
	 * Option: Repertory: Misc.
	 */
	public static final String OPTION_TITLE_REP = "option_title_rep";
	/**
	 * Option: "Check Internet after start".
	 */
	public static final String OPTION_WEB_CHECKVERSION = "option_web_checkversion";
	/**
	 * Proxy host address.
	 */
	public static final String OPTION_WEB_PROXYHOST = "option_web_proxyhost";
	/**
	 * Proxy port.
	 */
	public static final String OPTION_WEB_PROXYPORT = "option_web_proxyport";
	/**
	 * Option: "Use proxy for Internet".
	 */
	public static final String OPTION_WEB_USEPROXY = "option_web_useproxy";
	/**
	 * Option "Change all, different color".
	 */
	public static final String OPTION_WITHPOLAR = "option_withPolar";
	/**
	 * Option: "Automatically overwrite medicine data".
	 */
	public static final String OPTION_OVERWRITE = "option_overwrite";
	/**
	 * Panel "Hits".
	 */
	public static final String PANEL_HITS = "panel_hits";
	/**
	 * Panel "Hits".
	 */
	public static final String PANEL_HITS_SECOND = "panel_hits_second";
	/**
	 * Panel "No Medicine".
	 */
	public static final String PANEL_NO_MEDICINE = "panel_no_medicine";
	/**
	 * Panel "Flash cards" from "Filter" of "Sort".
	 */
	public static final String PANEL_DIFF = "panel_diff";
	/**
	 * Panel "Rating".
	 */
	public static final String PANEL_POS = "panel_pos";
	/**
	 * Panel "Value".
	 */
	public static final String PANEL_RATING = "panel_rating";
	/**
	 * Panel "Symptoms".
	 */
	public static final String PANEL_SYMPTOM = "panel_symptom";
	/**
	 * Button: "All previous data copied to current date of current patient".
	 */
	public static final String PAT_BUTTON_CHANGE_CASE = "pat_button_change_case";
	/**
	 * Button: "Copy all old consultations to new consultation date".
	 */
	public static final String PAT_BUTTON_CHANGE_CONSULT = "pat_button_change_consult";
	/**
	 * Button: "Display the last note on the current patient again".
	 */
	public static final String PAT_BUTTON_CHANGE_NOTE = "pat_button_change_note";
	/**
	 * Button: "Change displayed date".
	 */
	public static final String PAT_BUTTON_RENAME_CASE = "pat_button_rename_case";
	/**
	 * Button: "Change name of the consultation".
	 */
	public static final String PAT_BUTTON_RENAME_CONSULT = "pat_button_rename_consult";
	/**
	 * File-selection window title for import of image.
	 */
	public static final String PAT_BUTTON_IMPORT_IMAGE = "pat_button_import_image";
	/**
	 * Button: "Go to actual date for the patient".
	 */
	public static final String PAT_BUTTON_NEW_CASE = "pat_button_new_case";
	/**
	 * Button: "Add new consultation date".
	 */
	public static final String PAT_BUTTON_NEW_CONSULT = "pat_button_new_consult";
	/**
	 * Filename for selecting a specific consultation.
	 */
	public static final String PAT_FILENAME_CONSULT = "pat_filename_consult";
	/**
	 * Button: "Creating a new patient".
	 */
	public static final String PAT_BUTTON_NEW_PAT = "pat_button_new_pat";
	/**
	 * Button: "Rename text".
	 */
	public static final String PAT_BUTTON_RENAME_TEXT = "pat_button_rename_text";
	/**
	 * Text: "Tips can be done at a higher level". Patient control window. Directory top layer.
	 */
	public static final String PAT_DIR0 = "pat_dir0";
	/**
	 * Text: "Tips can be done at a higher level". Patient control window. Directory menu layer.
	 */
	public static final String PAT_DIR1 = "pat_dir1";
	/**
	 * Text: "API must be installed in the operating system directory". Patient control window. Directory top layer.
	 */
	public static final String PAT_DIR2 = "pat_dir2";
	/**
	 * Text: Patient delete: First confirmation, not for all text.
	 */
	public static final String PAT_PATDELCONFIRM1 = "pat_patdelconfirm1";
	/**
	 * Text: Patient delete: Second confirmation, not for consultation.
	 */
	public static final String PAT_PATDELCONFIRM2 = "pat_patdelconfirm2";
	/**
	 * Menu "Edit" from the list entry of the "History". Current patient.
	 */
	public static final String PAT_MENU_EDIT_NOTE = "pat_menu_edit_note";
	/**
	 * Popup menu of a consultation list entry: "Edit".
	 */
	public static final String PAT_MENU_EDIT_CONSULT = "pat_menu_edit_consult";
	/**
	 * Popup menu: "Rename case".
	 */
	public static final String PAT_MENU_RENAME_CASE = "pat_menu_rename_case";
	/**
	 * Popup menu: "Rename consult".
	 */
	public static final String PAT_MENU_RENAME_CONSULT = "pat_menu_rename_consult";
	/**
	 * Popup menu: "Import image".
	 */
	public static final String PAT_MENU_IMAGE_IMPORT = "pat_menu_image_import";
	/**
	 * Popup menu: "Copy to clipboard".
	 */
	public static final String PAT_MENU_IMAGE_CLIPBOARD = "pat_menu_image_clipboard";
	/**
	 * Popup menu: "Rename".
	 */
	public static final String PAT_MENU_IMAGE_RENAME = "pat_menu_image_rename";
	/**
	 * Delete a picture.
	 */
	public static final String PAT_MENU_IMAGE_DELETE = "pat_menu_image_delete";
	/**
	 * Popup menu: "Rename patient".
	 */
	public static final String PAT_MENU_PAT_RENAME = "pat_menu_pat_rename";
	/**
	 * Delete a patient.
	 */
	public static final String PAT_MENU_PAT_DELETE = "pat_menu_pat_delete";
	/**
	 * Popup menu: "Edit case".
	 */
	public static final String PAT_MENU_CASE_EDIT = "pat_menu_case_edit";
	/**
	 * Delete a case.
	 */
	public static final String PAT_MENU_CASE_DELETE = "pat_menu_case_delete";
	/**
	 * Popup menu: "Edit consultation".
	 */
	public static final String PAT_MENU_CONSULT_EDIT = "pat_menu_consult_edit";
	/**
	 * Delete a consultation.
	 */
	public static final String PAT_MENU_CONSULT_DELETE = "pat_menu_consult_delete";
	/**
	 * Text: Patient new name to request to enter.
	 */
	public static final String PAT_NEW_NAME = "pat_new_name";
	/**
	 * Title of patient.
	 */
	public static final String PAT_TITLE = "pat_title";
	/**
	 * "End" for spreadsheet.
	 */
	public static final String POP_END = "pop_end";
	/**
	 * "Home" key for spreadsheet.
	 */
	public static final String POP_HOME = "pop_home";
	/**
	 * "Left" key for spreadsheet.
	 */
	public static final String POP_LEFT = "pop_left";
	/**
	 * "Right" key for spreadsheet.
	 */
	public static final String POP_RIGHT = "pop_right";
	/**
	 * Information text after program start. Cave text.
	 */
	public static final String PROGINFO_1 = "progInfo_1";
	/**
	 * Information text after program start. This is and how to execute.
	 */
	public static final String PROGINFO_2 = "progInfo_2";
	/**
	 * Information text after program start. Internet connection not to this version
	 * yet.
	 */
	public static final String PROGINFO_3 = "progInfo_3";
	/**
	 * Information text after program start. Button for compare is not yet active.
	 */
	public static final String PROGINFO_4 = "progInfo_4";
	/**
	 * Information text after program start. MM French and Swedish.
	 */
	public static final String PROGINFO_5 = "progInfo_5";
	/**
	 * Information text after program start. Several repertories.
	 */
	public static final String PROGINFO_6 = "progInfo_6";
	/**
	 * OK Button text for jOptionPane.
	 */
	public static final String PROGINFO_BUTTON = "progInfo_button";

	/**
	 * Title of information text after program start.
	 */
	public static final String PROGINFO_TITLE = "progInfo_title";

	/**
	 * Registration: Label 1.
	 */
	public static final String REG_1 = "reg_1";
	/**
	 * Registration: Label 2.
	 */
	public static final String REG_2 = "reg_2";

	/**
	 * Registration: "Enter activation code".
	 */
	public static final String REG_CODE = "reg_code";
	/**
	 * Registration: Field label. "Key". Rep. Date.
	 */
	public static final String REG_KEY_JREP = "reg_key_jrep";

	/**
	 * Registration: Label above field. Statement for materia medica. Repertory.
	 * Index.
	 */
	public static final String REG_KEY_MM = "reg_key_mm";

	/**
	 * Registration: Label above field. Statement for materia medica Dates.
	 */
	public static final String REG_KEY_MM2 = "reg_key_mm2";

	/**
	 * Registration: Label above field. Statement for materia medica. Duration.
	 */
	public static final String REG_KEY_MM3 = "reg_key_mm3";

	/**
	 * Registration: Label above fields. Statement for materia medica. Signal.
	 */
	public static final String REG_KEY_MM4 = "reg_key_mm4";

	/**
	 * Registration: Label above field. Statement for repertory. Date
	 */
	public static final String REG_KEY_REP2 = "reg_key_rep2";

	/**
	 * Registration: Label above fields. Statement for repertory.
	 */
	public static final String REG_KEY_REP3 = "reg_key_rep3";
	/**
	 * Registration: Label above fields. Statement for repertory.
	 */
	public static final String REG_KEY_REP4 = "reg_key_rep4";
	/**
	 * Registration: Field label. "Key".
	 */
	public static final String REG_KEY_YEAR = "reg_key_year";

	/**
	 * Registration: Field label. "Name".
	 */
	public static final String REG_NAME = "reg_name";

	/**
	 * Registration: Edit field "Activate".
	 */
	public static final String REG_TITLE = "reg_title";
	/**
	 * Registration: Field label. "User".
	 */
	public static final String REG_USER = "reg_user";
	/**
	 * Registration pop-up first part: "Free trial already elapsed".
	 */
	public static final String REGPOP_1 = "regpop_1";
	/**
	 * Registration pop-up first part: "The remaining free uses are".
	 */
	public static final String REGPOP_2 = "regpop_2";
	/**
	 * Registration pop-up second part: "times".
	 */
	public static final String REGPOP_3 = "regpop_3";
	/**
	 * Registration pop-up: "Activating".
	 */
	public static final String REGPOP_ACTIVATE = "regpop_activate";
	/**
	 * "Is registered".
	 */
	public static final String REGPOP_ISREG = "regpop_isreg";
	/**
	 * Registration pop-up: subscription versions and their expiry.
	 */
	public static final String REGPOP_ISABO = "regpop_isabo";
	/**
	 * Registration pop-up: "Paid registration: : no". Not registered.
	 */
	public static final String REGPOP_NOT_REG = "regpop_not_reg";
	/**
	 * Registration pop-up: "You registered once <Name>. No. registrations: <number>.".
	 */
	public static final String REGPOP_NOT_REG_COUNT = "regpop_not_reg_count";
	/**
	 * Registration pop-up: "In the future, you have <number> times left to start
	 * the application.".
	 */
	public static final String REGPOP_NOT_REG_DAYS = "regpop_not_reg_days";
	/**
	 * Registration pop-up: expiry note for the demo version.
	 */
	public static final String REGPOP_NOT_REG_VOM = "regpop_not_reg_vom";
	/**
	 * "As new": New selection of saved repertory.
	 */
	public static final String REP_ASNEW = "rep_asnew";
	/**
	 * Dialog: "Modify title of the repertory?".
	 */
	public static final String REP_CHANGE = "rep_change";
	/**
	 * Title of modified repertory.
	 */
	public static final String REP_CHANGE_TITLE_DATE = "rep_change_title_date";
	/**
	 * Title of modified repertory.
	 */
	public static final String REP_CHANGE_TITLE_MEDI = "rep_change_title_medi";
	/**
	 * Title of modified repertory.
	 */
	public static final String REP_CHANGE_TITLE_ORIGINAL = "rep_change_title_original";
	/**
	 * Title of modified repertory.
	 */
	public static final String REP_CHANGE_TITLE_REMARK = "rep_change_title_remark";
	/**
	 * Title of modified repertory.
	 */
	public static final String REP_CHANGE_TITLE_VALUE = "rep_change_title_value";
	/**
	 * "Add": Combination of stored repertory.
	 */
	public static final String REP_COMB_ADD = "rep_comb_add";
	/**
	 * "Subtract": Combination of stored repertory.
	 */
	public static final String REP_COMB_SUB = "rep_comb_sub";
	/**
	 * "Max. Number of combination elements": Combination of stored repertory.
	 * Window for comb count input title.
	 */
	public static final String REP_COMB_COUNT = "rep_comb_count";

	/**
	 * Dialog: "Delete repertory".
	 */
	public static final String REP_DELETE = "rep_delete";
	/**
	 * Dialog: "Confirm delete".
	 */
	public static final String REP_DELETECONFIRM = "rep_deleteconfirm";
	/**
	 * Information for repertory at table left top corner. Repertory and Result
	 * window, math sign.
	 */
	public static final String REP_INFO = "rep_info";
	/**
	 * "New": New selection of saved repertory.
	 */
	public static final String REP_NEW = "rep_new";
	/**
	 * Result form: Comb. With. Combine the plane rows and columns with the
	 * neighbour.
	 */
	public static final String RESULT_C0_R0 = "result_c0_r0";
	/**
	 * Result form: Comb. With. Symptom bonus rating. Top hit rating as symptom
	 * rating selection.
	 */
	public static final String RESULT_C0_R1 = "result_c0_r1";
	/**
	 * Result form: Comb. With. Symptom bonus rating. Top hit rating as symptom
	 * rating selection.
	 */
	public static final String RESULT_C0_R1FILTER = "result_c0_r1filter";
	/**
	 * Result form: Comb. With. Combine recognized remedy names.
	 */
	public static final String RESULT_C0_R2 = "result_c0_r2";

	/**
	 * Result form: Comb. With. Combine recognized remedy paragraphs.
	 */
	public static final String RESULT_C0_R3 = "result_c0_r3";
	/**
	 * Result form: Comb. With. Only use same names.
	 */
	public static final String RESULT_C0_R4 = "result_c0_r4";

	/**
	 * Result title in the title bar of the window.
	 */
	public static final String RESULT_TITLE = "result_title";

	/**
	 * Result title. Goes with the date.
	 */
	public static final String RESULT_WIN_TITLE = "result_win_title";
	/**
	 * Result title. Of. Goes before the date.
	 */
	public static final String RESULT_WIN_TITLE_OF = "result_win_title_of";

	/**
	 * Option: Title for the rubric editor window.
	 */
	public static final String RUBRIC_EDIT = "rubric_edit";
	/**
	 * Label for medicine entry panel with single medicine being selected.
	 */
	public static final String RUBRIC_MEDI1 = "rubric_medi1";
	/**
	 * Label for medicine selection panel.
	 */
	public static final String RUBRIC_MEDIX = "rubric_medix";
	/**
	 * Title for medicine rating.
	 */
	public static final String RUBRIC_TITLE = "rubric_title";
	/**
	 * Rubric value word 0.
	 */
	public static final String RUBRIC_WERT0 = "rubric_wert0";
	/**
	 * Rubric value word 1.
	 */
	public static final String RUBRIC_WERT1 = "rubric_wert1";
	/**
	 * Rubric value word 2.
	 */
	public static final String RUBRIC_WERT2 = "rubric_wert2";
	/**
	 * Rubric value word 3.
	 */
	public static final String RUBRIC_WERT3 = "rubric_wert3";
	/**
	 * Rubric value word 4.
	 */
	public static final String RUBRIC_WERT4 = "rubric_wert4";
	/**
	 * Rubric value word 5.
	 */
	public static final String RUBRIC_WERT5 = "rubric_wert5";
	/**
	 * Rubric value word 6. Pseudo.
	 */
	public static final String RUBRIC_WERT6 = "rubric_wert6";

	/**
	 * HTML tool tip text to insert a result in the case of note.
	 */
	public static final String SAVE_RESULT = "save_result";
	/**
	 * HTML tool tip text to insert a case data in the case of note.
	 */
	public static final String SAVE_CASE = "save_case";
	/**
	 * Button label for "search back".
	 */
	public static final String SEARCH_BACK = "search_back";
	/**
	 * Button "Search". Executing search. Go to database.
	 */
	public static final String SEARCH_BUTTON = "search_button";

	/**
	 * Button label for "search further".
	 */
	public static final String SEARCH_FORWARD = "search_forward";
	/**
	 * Label before number of symptoms found in the symptom search.
	 */
	public static final String SEARCH_FOUND = "search_found";
	/**
	 * Symptom search: Until "Category". In Materia Medica.
	 */
	public static final String SEARCH_IN = "search_in";
	/**
	 * Button to load the last found entries.
	 */
	public static final String SEARCH_LOAD = "search_load";

	/**
	 * Symptom search: "Medicine". In Materia Medica.
	 */
	public static final String SEARCH_MED = "search_med";
	/**
	 * Button to select all and search of the last found entries.
	 */
	public static final String SEARCH_OK = "search_ok";

	/**
	 * "Next" for search list.
	 */
	public static final String SEARCH_POP_NEXT = "search_pop_next";
	/**
	 * "PgDn" for search list.
	 */
	public static final String SEARCH_POP_PGDN = "search_pop_pgdn";
	/**
	 * "PgUp" for search list.
	 */
	public static final String SEARCH_POP_PGUP = "search_pop_pgup";
	/**
	 * "Previous" for search list.
	 */
	public static final String SEARCH_POP_PREVIOS = "search_pop_previos";

	/**
	 * "Re-find" for search list.
	 */
	public static final String SEARCH_POP_SEARCH = "search_pop_search";

	/**
	 * Label in symptom search: "Search".
	 */
	public static final String SEARCH_SEARCH = "search_search";
	/**
	 * Symptom search: "All Materia Medica. Window title.
	 */
	public static final String SEARCH_TITLE_ALL = "search_title_all";
	/**
	 * SplashScreen: Main text to start the application 1.
	 */
	public static final String STARTINFO_1 = "startInfo_1";
	/**
	 * SplashScreen: Main text to start the application 2.
	 */
	public static final String STARTINFO_2 = "startInfo_2";
	/**
	 * SplashScreen: Main text to start the application 3.
	 */
	public static final String STARTINFO_3 = "startInfo_3";
	/**
	 * Splash Screen: debug version button / title.
	 */
	public static final String STARTINFO_TITLE = "startInfo_title";
	/**
	 * Result of the filter calculation.
	 */
	public static final String TITLE_RESULT = "title_result";
	/**
	 * Sort menu, menu option "By number".
	 */
	public static final String TITLE_SORT_BYHIT = "title_sort_byHit";

	/**
	 * Sort menu, menu option "By rating".
	 */
	public static final String TITLE_SORT_BYRATING = "title_sort_byRating";
	/**
	 * Web-access window: Button to copy entire patient.
	 */
	public static final String WEB_BUTTON_COPY_PAT = "web_button_copy_pat";
	/**
	 * Web-access window: Button to copy consultation.
	 */
	public static final String WEB_BUTTON_COPY_CASE = "web_button_copy_case";
	/**
	 * Web-access window: Button label to establish a new connection.
	 */
	public static final String WEB_BUTTON_RECONNECT = "web_button_reconnect";
	/**
	 * Web-access window: Title for consultation list.
	 */
	public static final String WEB_CASELIST = "web_caselist";
	/**
	 * Web-access window: Message: "There are no consultations".
	 */
	public static final String WEB_EMPTY = "web_empty";
	/**
	 * Web-access window: Message after entered password.
	 */
	public static final String WEB_ENTRIES = "web_entries";
	/**
	 * Web-access window: Text: entry without password.
	 */
	public static final String WEB_NO_PW = "web_no_pw";
	/**
	 * Web-access window: Button label for patient data.
	 */
	public static final String WEB_PREP_BUTTON = "web_prep_button";
	/**
	 * Web-access window: Message: "Form".
	 */
	public static final String WEB_PREP_FORM = "web_prep_form";
	/**
	 * Web-access window: Label: "Enter the name".
	 */
	public static final String WEB_PREP_NAME = "web_prep_name";
	/**
	 * Web-access window: Label: Ask for e-mail address.
	 */
	public static final String WEB_PREP_MAIL = "web_prep_mail";
	/**
	 * Web-access window: Message: "Patient".
	 */
	public static final String WEB_PREP_PATIENT = "web_prep_patient";
	/**
	 * Web-access window: Message: "Replace only where the text in the case patient
	 * does not exist yet".
	 */
	public static final String WEB_PREP_TEXT = "web_prep_text";
	/**
	 * Web-access window: Message: If case is empty.
	 */
	public static final String WEB_PREP_TEXT_FIRST = "web_prep_text_first";
	/**
	 * Web-access window: Message for preparing the patient. Window title.
	 */
	public static final String WEB_PREP_TITLE = "web_prep_title";
	/**
	 * Web-access window: Message for preparing the patient. Window title. If case
	 * is empty.
	 */
	public static final String WEB_PREP_TITLE_FIRST = "web_prep_title_first";
	/**
	 * Web-access window: Text, wrong password entered.
	 */
	public static final String WEB_WRONG_PW = "web_wrong_pw";
	/**
	 * Symptom search: Message to enter the input field.
	 */
	public static final String WITHOUT_LOADING = "without_loading";

	/**
	 * MM Materia Medica. Website.
	 */
	public static final String WWW_APP_ADR = "www_app_adr";
	
	/**
	 * Menu "MM". For medicines.
	 */
	public static final String MM_ALL_MEDI = "mm_all_medi";
}
