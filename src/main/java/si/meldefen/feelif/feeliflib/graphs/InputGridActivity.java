/*
 * Runs an Android screen that shows a tactile keypad on a tile grid, so the user can build a
 * function expression by touch and speech and return it to the caller. fillWithButtons lays out an
 * input bar tile with id -99 and 27 key tiles, and keeps a matching Tipka for each key in the
 * tipke array. Hovering over a tile speaks it, and a double tap activates it. Activated keys
 * collect in llInputChain, which is the source for both the bar's text and its spoken form. An
 * incoming "fun_string" extra is parsed into keys only after the keypad exists. On confirm,
 * explicit '*' signs are inserted, and the text is returned only if Function gives a value at some
 * integer x from -10 to 10.
 */
package si.meldefen.feelif.feeliflib.graphs;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.LinkedList;

import si.meldefen.feelif.feeliflib.BrailleTile;
import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.R;
import si.meldefen.feelif.feeliflib.Tile;
import si.meldefen.feelif.feeliflib.TileGridActivity;
import si.meldefen.feelif.feeliflib.Vibrate;

public class InputGridActivity extends TileGridActivity {

	private static final String TAG = InputGridActivity.class.getSimpleName();
	/**
	 * Slot j holds the key built as the j-th tile of fillWithButtons: slots 0 to 25 are the
	 * regular keys and slot 26 is confirm. The hover and double-tap handlers index it with the
	 * tile id, which relies on the builder's auto-incremented ids starting at 0.
	 */
	protected Tipka[] tipke;
	/**
	 * Ordered list of entered keys. The same Tipka instance appears once for each time it was
	 * entered.
	 */
	protected LinkedList<Tipka> llInputChain;
	protected StringBuilder inputString;
	protected int backgroundColorOrange =  0xfff7941e;
	protected int textColorWhite = 0xffffffff;
	protected float buttonsTextDpSize = 50.0f;
	protected Tile tInput;
	/**
	 * The tile that was last announced, so holding a finger on one tile does not repeat its
	 * speech. It is reset to null when the selection changes, when the finger leaves the tile's
	 * dot rectangle, or when hover ends.
	 */
	protected volatile Tile lastTile = null;
	/**
	 * True while an utterance tagged "_notice" is playing, so that key names spoken on hover do
	 * not cut off add, delete or clear confirmations.
	 */
	protected boolean isNoticeSpeaking = false;

	/**
	 * Character classes that onConfirm uses to decide where an implicit multiplication gets an
	 * explicit '*'.
	 */
	protected ArrayList<Character> numbers = new ArrayList<Character>();
    protected ArrayList<Character> afterNumber = new ArrayList<Character>();
    protected ArrayList<Character> beforeNumber = new ArrayList<Character>();
    protected ArrayList<Character> afterX = new ArrayList<Character>();
    protected ArrayList<Character> beforeX = new ArrayList<Character>();


    /**
     * Key rows alternate between these two patterns, together with the orange and brown fill
     * colors.
     */
    public long[] vibFeelifOrange = VibrationsNSounds.V_CS_abscissa;
	public long[] vibFeelifBrown = VibrationsNSounds.V_CS_ordinate;

	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		numbers.add('0');
        numbers.add('1');
        numbers.add('2');
        numbers.add('3');
        numbers.add('4');
        numbers.add('5');
        numbers.add('6');
        numbers.add('7');
        numbers.add('8');
        numbers.add('9');
        afterNumber.add('x');
        afterNumber.add('(');
        afterNumber.add('s');
        afterNumber.add('c');
        afterNumber.add('t');
        afterNumber.add('l');
        beforeNumber.add('x');
        beforeNumber.add(')');
        afterX.add('(');
        afterX.add('s');
        afterX.add('c');
        afterX.add('t');
        afterX.add('l');
        beforeX.add(')');
		// The info gesture silences any vibration before it speaks the instructions, so the two do
		// not overlap.
		getFeelifInstance().setInfoGestListener(new Feelif.OnInfoGestListener(){
			@Override
			public void onInfoGest(){
				getFeelifInstance().stopVibrate();
				getFeelifInstance().TextToSpeech(getString(R.string.input_instructions));
			}
		});
		// Opening the menu closes the screen without calling setResult, so the caller gets no
		// result.
		getFeelifInstance().setMenuOpenListener(new Feelif.OnMenuOpenListener() {
			@Override
			public void onMenuOpen() {
				finish();
			}

			@Override
			public void onMenuOpenUp() {

			}

			@Override
			public void onMenuOpenDown() {

			}
		});

		//nastavitev da prepozna da je oznanilo izgovorjeno
		getFeelifInstance().getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				if (utteranceId != null)
					if(utteranceId.equals("_notice"))
						isNoticeSpeaking = true;
			}

			// onDone and onStop both clear the flag, so an interrupted notice does not keep
			// blocking key announcements.
			@Override
			public void onDone(String utteranceId) {
				if (utteranceId != null)
					if (utteranceId.equals("_notice"))
						isNoticeSpeaking = false;
			}

			@Override
			public void onError(String utteranceId) {

			}

			@Override
			public void onStop(String utteranceId, boolean interrupted) {
				if (utteranceId != null)
					if (utteranceId.equals("_notice"))
						isNoticeSpeaking = false;
			}
		});

		// This must run before parsing, because parseStringIntoTipkeLL looks keys up in tipke and
		// appends to llInputChain, and both are created here.
		fillWithButtons();

		Bundle extras = getIntent().getExtras();
		if(extras != null){
			String s = extras.getString("fun_string");
			if(s != null){
				parseStringIntoTipkeLL(s);
			}
		}
		// Spoken after parsing, so a prefilled expression is read back to the user.
		sayStartMessage();
		invalidate();
	}

	/**
	 * With an empty chain only the intro and warning are spoken. Otherwise the spoken form of the
	 * current input is inserted between them.
	 */
	protected void sayStartMessage(){

		if(llInputChain.isEmpty())
			getFeelifInstance().TextToSpeech(getString(R.string.input_intro) + ". " +
					getString(R.string.input_intro3_warning));
		else
			getFeelifInstance().TextToSpeech(getString(R.string.input_intro) + ". " +
					getString(R.string.input_intro2_current) + " " + getLiteralInputString() + ". " +
					getString(R.string.input_intro3_warning));
	}

	protected void fillWithButtons(){

		tipke = new Tipka[26+1]; //skupno je 26 tipk plus 1 za potrditev
		llInputChain = new LinkedList<>();
		inputString = new StringBuilder();

		// With Braille cells but no hardware buttons, the grid is 4x7 and the input bar is a
		// separate BrailleTile, so keys start at row 0. Otherwise the grid is 4x8 and row 0 holds
		// the input bar.
		if(Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons())
			setGridSize(4, 7);//za braille celice da uporabimo manjso visino
		else {
			setGridSize(4, 8);
			this.setTileSpacingY(0);
		}
		setGridStretch(true);

		Paint fillPaint = new Paint();
		fillPaint.setColor(backgroundColorOrange);
		Paint iconPaint = new Paint();
		iconPaint.setColor(textColorWhite);
		iconPaint.setTextSize(buttonsTextDpSize * (getResources().getDisplayMetrics().density));
		iconPaint.setAntiAlias(true);

		Tile.Builder builder = new Tile.Builder();
		builder.setIconFitToSize(!Feelif.hasBrailleCells());
		builder.setFillPaint(fillPaint);
		builder.setBorderPaint(null);
		builder.setIconPaint(iconPaint);
		builder.setCenterHorizontally(false);

		//najprej naredimo gumb tabla. ki trenutno specificira kaj se vpisuje
		builder.setId(-99);
		builder.setIcon(""); //prazen icon
		if(Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()){ //Braille board
			// Width is given in dot columns, halved for the dense layout.
			builder.setWidth(brailleCalibSettings.isDenseLayout() ? brailleCalibSettings.getDotColumns() / 2 : brailleCalibSettings.getDotColumns());
			builder.setHeight(3);
			builder.setVibration(Vibrate.customPatternGen(new float[]{1.0f, 80.0f, 0.0f, 80.0f, 1.0f, 80.0f, 0.0f, 300.0f}));
			builder.setRow(0);
			builder.setColumn(0);
			tInput = new BrailleTile(builder);
			((BrailleTile) tInput).setPosition(0);
			addBrailleTile((BrailleTile) tInput);
		} else {
			//vnosna vrstica cez celo prvo vrsto
			tInput = builder.build();
			tInput.setHeight(1);
			tInput.setWidth(4);
			tInput.getFillPaint().setColor(0xfff7941e);
			setTileOnGridNew(0, 0, tInput);
		}


		//navadne tipke
		int id = 0; //id za knofe ki imajo identiteto v ttsMessage in inputAdd.
		int tileX = 0, tileY = 0;
		builder.setVibration(Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT);
		builder.setWidth(1);
		builder.setHeight(1);
		int vibNum = 0;
		ArrayList<Tipka> tipke_temp = new ArrayList<Tipka>();
        tipke_temp.add(new Tipka("<", getString(R.string.input_btn_delete), "-1"));
        tipke_temp.add(new Tipka("sin", getString(R.string.input_btn_sin), "sin"));
        tipke_temp.add(new Tipka("cos", getString(R.string.input_btn_cos), "cos"));
        tipke_temp.add(new Tipka("tan", getString(R.string.input_btn_tan), "tan"));
        tipke_temp.add(new Tipka("log", getString(R.string.input_btn_log), "log"));
        tipke_temp.add(new Tipka("^", getString(R.string.input_btn_pow), "^"));
        tipke_temp.add(new Tipka("\u221A", getString(R.string.input_btn_sqrt), "sqrt"));
        tipke_temp.add(new Tipka("%", getString(R.string.input_btn_mod), "%"));
        tipke_temp.add(new Tipka("X", getString(R.string.input_btn_x), "x"));
        tipke_temp.add(new Tipka("(", getString(R.string.input_btn_l_bracket), "("));
        tipke_temp.add(new Tipka(")", getString(R.string.input_btn_r_bracket), ")"));
        tipke_temp.add(new Tipka("/", getString(R.string.input_btn_div), "/"));
        tipke_temp.add(new Tipka("7", getString(R.string.input_btn_7), "7"));
        tipke_temp.add(new Tipka("8", getString(R.string.input_btn_8), "8"));
        tipke_temp.add(new Tipka("9", getString(R.string.input_btn_9), "9"));
        tipke_temp.add(new Tipka("*", getString(R.string.input_btn_mul), "*"));
        tipke_temp.add(new Tipka("4", getString(R.string.input_btn_4), "4"));
        tipke_temp.add(new Tipka("5", getString(R.string.input_btn_5), "5"));
        tipke_temp.add(new Tipka("6", getString(R.string.input_btn_6), "6"));
        tipke_temp.add(new Tipka("-", getString(R.string.input_btn_sub), "-"));
        tipke_temp.add(new Tipka("1", getString(R.string.input_btn_1), "1"));
        tipke_temp.add(new Tipka("2", getString(R.string.input_btn_2), "2"));
        tipke_temp.add(new Tipka("3", getString(R.string.input_btn_3), "3"));
        tipke_temp.add(new Tipka("+", getString(R.string.input_btn_sum), "+"));
        tipke_temp.add(new Tipka("0", getString(R.string.input_btn_0), "0"));
        tipke_temp.add(new Tipka(".", getString(R.string.input_btn_dot), "."));
		builder.setId(id);
		builder.setAutoIncrement(true);//ids se v build generirajo samo
		// Keys are placed row by row. For example, id 5 in a grid 4 wide goes to column 1, row 1,
		// and moves down to row 2 when the input bar occupies row 0.
		do{
			Tipka t = tipke_temp.get(id);
			builder.setIcon(t.getIcon());

			Tile tTemp = builder.build();
			tileX = id % getGridWidth();
			tileY = id / getGridWidth();

			if (!Feelif.hasBrailleCells() || Feelif.hasBrailleHardwareButtons())
				tileY++;//prva vrsta je zasedena z vnosno vrstico, razen pri braillu
			// vibNum is reset to the row's parity at each row start and then incremented for each
			// key. This alternates colors in a checkerboard: row 1 starts brown (vibNum 1), row 2
			// starts orange.
			if (tileX == 0)//to je prva celica v novi vrsti
				vibNum = tileY % 2;

			tTemp.getFillPaint().setColor((vibNum % 2 == 0) ? 0xfff7941e : 0xff35241c);
			tTemp.setVibration((vibNum % 2 == 0) ? vibFeelifOrange : vibFeelifBrown);
			vibNum++;

			//dodaj na grid
			setTileOnGridNew(tileX, tileY, tTemp);
			tipke[id] = t;
			id++;
		}while(id < tipke_temp.size()); //vseh osnovnih tipk
		//gumb za potrditev dodamo za vsemi ostalimi
		int k = tipke_temp.size();
		builder.setIcon(getString(R.string.input_btn_text_confirm));
		builder.setVibration(Vibrate.customPatternGen(new float[]{1.0f, 80.0f, 0.0f, 80.0f}));
		builder.setWidth(2);
		tileX = k % getGridWidth();
		tileY = k / getGridWidth() ;
		if (!Feelif.hasBrailleCells() || Feelif.hasBrailleHardwareButtons()) {
			tileY++;
		}
		setTileOnGridNew(tileX, tileY, builder.build());
		// The "-2" sentinel is what makes activate call onConfirm instead of appending.
		tipke[k] = new  Tipka(
				getString(R.string.input_btn_text_confirm),
				getString(R.string.input_btn_confirm), "-2");

	}//fill with buttons

	/**
	 * After the base class handles the event, lastTile is dropped if the selection moved, so the
	 * next hover announces the new tile. Vibration is stopped when the finger is on no tile.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = super.onTouchEvent(event);

		if(getCurrentSelectedTile() != lastTile)
			lastTile = null;

		if(getCurrentSelectedTile() == null && getFeelifInstance().isVibrating())
			getFeelifInstance().stopVibrate();

		return consumed;
	}

	/**
	 * On first contact, a key or the bar is always announced, with no lastTile check. A key name
	 * is skipped while a notice is speaking.
	 */
	@Override
	public void onTileHoverDown(Tile tile) {

		//izven obmocja tipke ne naredimo nic, razen pri brailletile
		if(!tile.getDotRect().contains(getCurrentDot().x, getCurrentDot().y) && !(tile instanceof BrailleTile)) {
			getFeelifInstance().stopVibrate();
			return;
		}

		onPointInVibrateArea(tile, null);
		lastTile = tile;

		if (tile.getId() != -99) { //je tipka
			getFeelifInstance().playBeep(false);
			if (!isNoticeSpeaking)
				tipke[tile.getId()].speak();
		}else { //je vnosna vrstica, default id za gumb tabelice
			getFeelifInstance().playSound("c", false);
			// A non-empty bar speaks the spoken form of its contents plus the hint for clearing
			// it. An empty bar gives the empty notice unless a notice is already playing.
			if(llInputChain.size() != 0)
				getFeelifInstance().TextToSpeech(getLiteralInputString()
			    + "\n" + getString(R.string.input_btn_delete_all));
			else if(!isNoticeSpeaking) {
				getFeelifInstance().TextToSpeech(getString(R.string.input_notice_empty_inputbar));
			}
		}
	}

	@Override
	public void onTileHoverUp(Tile t) {
		super.onTileHoverUp(t);
		lastTile = null;
	}

	/**
	 * While the finger moves, vibration restarts only if it has stopped, and speech happens only
	 * on entering a tile different from lastTile.
	 */
	@Override
	public void onTileHover(Tile tile) {

		//izven obmocja tipke ne naredimo nic, razen pri brailletile
		if(!tile.getDotRect().contains(getCurrentDot().x, getCurrentDot().y) && !(tile instanceof BrailleTile)){
			lastTile = null;
			stopVibration();
			return;
		}

		Log.d(TAG, "onTileHover: contains.");

		if(!getFeelifInstance().isVibrating())
			onPointInVibrateArea(tile, null);

		if(tile != lastTile) {
			if (tile.getId() != -99){ //je tipka
				getFeelifInstance().playBeep(false);
				if (!isNoticeSpeaking)
					tipke[tile.getId()].speak();
			}else { //je vnosna vrstica, default id za gumb tabelice
				getFeelifInstance().playSound("c", false);
				if(llInputChain.size() != 0)
					getFeelifInstance().TextToSpeech(getLiteralInputString() + ".           " + getString(R.string.input_btn_delete_all));
				else if(!getFeelifInstance().getTextToSpeech().isSpeaking() && !isNoticeSpeaking) {
					getFeelifInstance().TextToSpeech(getString(R.string.input_notice_empty_inputbar));
				}
			}
		}
		lastTile = tile;
	}

	/**
	 * A double tap on a key runs its action. A double tap on the bar clears every entry at once,
	 * tagging the confirmation as a notice.
	 */
	@Override public void onTileDoubleTap(Tile tile){
		super.onTileDoubleTap(tile);

		if(tile.getId() != -99) //je tipka
			tipke[tile.getId()].activate();
		else{ //je vnosna vrstica. zbriši polnilo
			if(llInputChain.size() != 0){
				llInputChain.clear();
				invalidate();
				getFeelifInstance().TextToSpeech(getString(R.string.input_notice_delete_inputbar), "_notice");
			}else{
				getFeelifInstance().TextToSpeech(getString(R.string.input_notice_empty_inputbar));
			}
        }
	}

	/**
	 * The bar's icon is rebuilt from the chain before each redraw. tInput stays null until
	 * fillWithButtons has built it.
	 */
	@Override public void invalidate(){ //posodobi vnosno vrstico
		if(tInput != null)
			tInput.setIcon(getInputString());
		super.invalidate();
	}

	/**
	 * Builds correctForm from the displayed text by adding '*' where a digit or x directly touches
	 * x, a bracket or a function name. Example "2x": at '2' the next character 'x' is in
	 * afterNumber, so "2*" is added and skipStar_b is set. At 'x' the flag blocks a second leading
	 * '*', giving "2*x". Similarly "x(" becomes "x*(" and ")3" becomes ")*3". Any other character
	 * is copied unchanged and clears skipStar_b.
	 */
	protected void onConfirm(){

		Log.d(TAG, "onConfirm: called.");
		String visibleForm = getInputString();
		String correctForm = "";

		boolean canSolve = false;
		boolean skipStar_b = false;

		//treba popravit algebro. znak za mnozenje ne sme bit implicit..
		for(int i = 0; i < visibleForm.length(); i++){

			if(visibleForm.charAt(i) == 'x') { //x is reference
				if (!skipStar_b && i!=0){
					if (beforeX.contains(visibleForm.charAt(i - 1)) || numbers.contains(visibleForm.charAt(i - 1))){
						correctForm += "*";
						skipStar_b = true;
					}
				}

				//konec niza ali pa vkljucitev izraza vase
				if (i < visibleForm.length()-1 && (afterX.contains(visibleForm.charAt(i+1)) || numbers.contains(visibleForm.charAt(i+1)))) {
					correctForm += visibleForm.charAt(i) + "*";
					skipStar_b = true;
				}
				else
					correctForm += visibleForm.charAt(i);
				continue;

			}
			if (numbers.contains(visibleForm.charAt(i))){
				if (!skipStar_b && i!=0 && beforeNumber.contains(visibleForm.charAt(i - 1))){
					correctForm += "*";
					skipStar_b = true;
				}

				if(i < visibleForm.length()-1 && afterNumber.contains(visibleForm.charAt(i+1))) {
					correctForm += visibleForm.charAt(i) + "*";
					skipStar_b = true;
				}
				else
					correctForm += visibleForm.charAt(i);
				continue;
			}

			correctForm += visibleForm.charAt(i);
			skipStar_b = false;
		}

		//preveri ce se izraz lahko resi: funkcija mora imeti vrednost vsaj v eni tocki na [-10, 10]
		if(correctForm.length() != 0) {
			try {
				Function function = new Function(this, correctForm, 0);
				for (int x = -10; x < 11; x++) {
					if (function.getIntValueAtX(x) != Integer.MIN_VALUE) {
						canSolve = true;
						break;
					}
				}
			} catch (Exception e) {//no action. just leave it false
            }
		}
		// On success the caller gets the starred form under "result" with RESULT_OK. Otherwise the
		// user hears that the function is invalid and stays on the keypad.
		if (canSolve) {
			Intent i = new Intent();
			i.putExtra("result", correctForm);
			setResult(RESULT_OK, i);
			finish();
		} else {
			getFeelifInstance().TextToSpeech(getString(R.string.ui_function_invalid));
		}
	}//onConfirm - predam string

	@Override
	public void onResume(){
		super.onResume();
		sayStartMessage();
	}

	/**
	 * Joins the keys' inputAdd text with no separators. For example, sin then X then ) gives
	 * "sinx)".
	 */
	protected String getInputString(){
		StringBuilder sb = new StringBuilder();
		for (Tipka t:llInputChain) {
			//append
			sb.append(t.inputAdd);
		}
		return sb.toString();
	}

	/**
	 * Joins the spoken names, each followed by a space, for reading the input aloud.
	 */
	protected String getLiteralInputString(){
		StringBuilder sb = new StringBuilder();
		for (Tipka t:llInputChain){
			sb.append(t.ttsMessage + " ");
		}
		return sb.toString();
	}

	// tipka na mrezi
	public class Tipka{
		private String icon; //napis na tipki
		private String ttsMessage; //besedilo za TTS
		/**
		 * "-1" (delete) and "-2" (confirm) are sentinels that activate handles itself, so they
		 * never enter the chain or the input string.
		 */
		private String inputAdd; //string ki ga appenda vnos podatka - ta se poenoti pri potrditvi

		/**
		 * Leaves icon null, so a key made this way has no label for a tile.
		 */
		public Tipka(String ttsMessage, String inputAdd){
			this(null, ttsMessage, inputAdd);
		}
		
		public Tipka(String icon, String ttsMessage, String inputAdd){
			this.icon = icon;
			this.ttsMessage = ttsMessage;
			this.inputAdd = inputAdd;
		}

		public String getIcon() {
			return icon;
		}

		public void setTtsMessage(String ttsMessage) {
			this.ttsMessage = ttsMessage;
		}

		public String getTtsMessage() {
			return ttsMessage;
		}

		public void speak() {
			getFeelifInstance().TextToSpeech(ttsMessage);
		}

		//dodaj to tipko v vnos ali pa izvedi posebno akcijo
		public void activate(){
			// Delete removes only the last entry and names it as a notice. On an empty chain it
			// just says the bar is empty. invalidate at the end runs for every branch, including
			// confirm.
			if(inputAdd.equals("-1")){//gumb delete
				if(!llInputChain.isEmpty()){
					Tipka t = llInputChain.removeLast(); //mal poinformiramo
					getFeelifInstance().TextToSpeech(t.ttsMessage + ", " + getString(R.string.input_notice_delete_any), "_notice");
				}
				else
					getFeelifInstance().TextToSpeech(getString(R.string.input_notice_empty_inputbar));
			}else if(inputAdd.equals("-2")) { //potrditev - potrditev se izvede kar skocimo ven z rezultatom
				onConfirm();
			}else{ //doda element najden v matriki .inputAdd, ki je text
				llInputChain.add(this);

				getFeelifInstance().TextToSpeech(ttsMessage + ", " + getString(R.string.input_notice_add_any), "_notice");
			}
			invalidate();
		}
	}

	/**
	 * Rebuilds llInputChain from an expression string by matching keys greedily, first one
	 * character, then three, then four, against each key's inputAdd. For example, "sqrt(x)"
	 * matches no single key and no "sqr", then matches "sqrt", so i advances by 4, and "(", "x",
	 * ")" each match singly. Two-character slices are never tried, so the "-1" and "-2" sentinels
	 * cannot be produced. A '*' added by onConfirm maps back to the '*' key.
	 */
	private void parseStringIntoTipkeLL(String input){
		char[] ch1 = new char[1];
		char[] ch3 = new char[3];
		char[] ch4 = new char[4];

		boolean charFound;
		int i = 0; //indeks trenutne crke
		while(i < input.length()){

            charFound = false;

			//take one element at a time, see if it fits string.
			input.getChars(i, i+1, ch1, 0);
			for(int j = 0; j < tipke.length && !charFound; j++){

				// charFound ends the search after the first matching key, so i advances only once
				// for each match.
				if(tipke[j].inputAdd.equals(new String(ch1))){
					charFound = true;
					llInputChain.add(tipke[j]);
					i++;
				}
			}

			//search for 3-string objects
			if(!charFound && i + 3 <= input.length()) {
				input.getChars(i, i + 3, ch3, 0);

				for (int j = 0; j < tipke.length && !charFound; j++) {

					if (tipke[j].inputAdd.equals(new String(ch3))) {
						charFound = true;
						llInputChain.add(tipke[j]);
						i += 3;
					}
				}
			}

			//search for 4-string objects
			if(!charFound && i + 4 <= input.length()) {

				input.getChars(i, i + 4, ch4, 0);

				for (int j = 0; j < tipke.length && !charFound; j++) {

					if (tipke[j].inputAdd.equals(new String(ch4))) {
						charFound = true;
						llInputChain.add(tipke[j]);
						i += 4;
					}
				}
			}

			//neznan znak preskocimo
			if(!charFound)
				i++;
		}
	}
}
