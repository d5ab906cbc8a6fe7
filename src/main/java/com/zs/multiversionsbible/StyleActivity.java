/*
 * Lets the user edit a list of CSS classes loaded from a JSON file and preview each change live in
 * a WebView showing a demo page. Picking a class in the top spinner rebuilds a table of editors
 * (seek bars for sizes, a spinner for font weight, color buttons), and each editor writes its new
 * value into the shared cssList and calls the page's changeStyle script. View ids encode which
 * property a control edits, so the callbacks can find the property and its label again. Saving
 * writes every class out as a stylesheet plus the updated JSON and flags the app to reload its
 * views; the menu can instead delete both files.
 */
package com.zs.multiversionsbible;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.multiversionsbible.model.UserDefineCssClass;
import com.zs.multiversionsbible.model.UserDefineCssList;
import com.zs.multiversionsbible.model.UserDefineCssProperty;
import com.zs.multiversionsbible.utils.FileUtil;
import com.zs.multiversionsbiblestatic.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class StyleActivity extends Activity implements ColorPickerDialog.OnColorChangedListener {
	public int fontSize = 17;
	private Spinner cssClassSpinner;
	private WebView webView;
	private TextView fontSizeLabel;
	
	/**
	 * JSON file holding the editable classes; read in init and written back by btnSaveOnClick.
	 */
	String fileNameJson="UserDefineCss.json";
	Activity activity;
	/**
	 * Shared model that every editor callback changes in place and that saving serialises.
	 */
	UserDefineCssList cssList; 
	/**
	 * Labels kept in the same order as cssList's classes, so a spinner position is also a class
	 * index.
	 */
	List<String> userDefineCssList; //list for cssClassSpinner
	/**
	 * Set by CssItemOnSelected and read by every property callback to know which class they edit.
	 */
	int selectedCssClassIdx; //0..n
	/**
	 * Holds the button between opening the color picker and colorChanged, which needs it to find
	 * the property.
	 */
	Button btnColorClicked = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_style);
		
		this.webView = (WebView) this
				.findViewById(R.id.webViewStyle);
		webView.setWebViewClient(new WebViewClientBase(this));
		
		webView.getSettings().setJavaScriptEnabled(true);

		StyleJavascriptInterface styleJsInterface = new StyleJavascriptInterface(
				this);
		webView.addJavascriptInterface(styleJsInterface,
				"ChapterJsInterface");
		
		// The demo page is copied from assets into the working folder once, and loaded only if
		// that copy exists; a failed copy just leaves the view empty.
		String fileName ="StyleDemo.htm";
		File fileStyleDemo = new File(MultiVersionsBibleApp.getInstance()
				.getWorkingFolder() + fileName);
		if (!fileStyleDemo.exists()) {
			try {
				FileUtil.copyFileFromAssets(getBaseContext(),
						fileName,
						MultiVersionsBibleApp.getInstance().getWorkingFolder()
								+ fileName);
			} catch (Exception e) {
			}
		}
		
		if(fileStyleDemo.exists())
			webView.loadUrl("file:///" + MultiVersionsBibleApp.getInstance().getWorkingFolder()+fileName );
		
		
		this.activity = this;
		// readCss runs first so that System.err already points at log.txt when init prints any
		// stack trace.
		readCss();
		init();
		addListenerOnButton();
	}
	
	void init(){
		try
		{
			// The JSON is parsed into cssList, and the spinner gets one label per class in the
			// same order.
			File fileUserDefineCss = FileUtil.getCheckFile(this.getBaseContext(), fileNameJson, fileNameJson);
			this.cssList = FileUtil
					.readFromGson(fileUserDefineCss.getAbsolutePath(),
							UserDefineCssList.class);
			cssClassSpinner = (Spinner) findViewById(R.id.spinner0);
			userDefineCssList = new ArrayList<String>();
			
			for (int i = 0; i < cssList.getCssClasses().size(); i++) {
				userDefineCssList.add(cssList.getCssClasses().get(i).getLabel());
			}
			
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					userDefineCssList);
 
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cssClassSpinner.setAdapter(dataAdapter);		
			
			// Android normally reports the first selection after the adapter is set, so the first
			// class's editors appear without a tap.
			cssClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					
					CssItemOnSelected(pos);
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	void CssItemOnSelected(int pos){
		// Control ids are 2000000 + classPos*1000 + rowIndex and label ids are 1000000 + the same;
		// for class 2, third row, the label is 1002002 and the control 2002002, and id mod 1000
		// gives 2 back.
		final int ID_OFFSET_CHANGE = 2000000;
		final int ID_OFFSET_CSS_INDEX = 1000;
		
		selectedCssClassIdx = pos;
		UserDefineCssClass selectedCssClass = cssList.getCssClasses().get(selectedCssClassIdx);
		TableLayout table = (TableLayout)this.findViewById(R.id.table1);
		// Editors of the previously selected class are dropped before the new rows are built.
		table.removeAllViews();
		
		int idViewBase = pos * ID_OFFSET_CSS_INDEX;
		for(int i=0; i < selectedCssClass.getProperties().size(); i++ ){
			TableRow tableRow = null;
			int newId =  ID_OFFSET_CHANGE + idViewBase;
			
			// Only font-size and width get a seek bar, font-weight a spinner, and names containing
			// color a button; other properties get no row.
			if( selectedCssClass.getProperties().get(i).getName().equals("font-size") || selectedCssClass.getProperties().get(i).getName().equals("width")) {
			
				tableRow = createTableRow(selectedCssClass.getProperties().get(i).getName(), idViewBase);
				SeekBar seekBar = new SeekBar(this);
				seekBar.setId(newId);
				addOnSeekBarChangeListener(seekBar);
				TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
				params.setMargins(15, 2, 15, 2);
				if(selectedCssClass.getProperties().get(i).getName().equals("font-size")){
					seekBar.setMax(72-32);
					// A value like "18px" sets the start position; an unparsable value falls back
					// to 18.
					seekBar.setProgress(getPropertyIntValue(selectedCssClass.getProperties().get(i).getValue(), 18));
				}else
					seekBar.setMax(900);		
	
				tableRow.addView(seekBar, params);
			}else if( selectedCssClass.getProperties().get(i).getName().contains("font-weight")){
				tableRow = createTableRow(selectedCssClass.getProperties().get(i).getName(), idViewBase);
				Spinner spinner = new Spinner(this);
				spinner.setId(newId);
				@SuppressWarnings({ "rawtypes", "unchecked" })
				ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this, R.array.fontWeightNames, android.R.layout.simple_spinner_item);
				spinner.setAdapter(spinnerArrayAdapter);
				// The stored value is matched against the same resource array the spinner shows;
				// no match leaves the first entry selected.
				String[] values = getResources().getStringArray(R.array.fontWeightNames);
				int selectedIdx = 0;
				for(int idx=0; idx<values.length; idx++){
					if(values[idx].equals(selectedCssClass.getProperties().get(i).getValue())){
						selectedIdx = idx;
						break;
					}
				}				
				
				// Setting the selection can fire the item listener, which writes the shown entry
				// back into the property.
				spinner.setSelection(selectedIdx);
				
				TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
				spinner.setLayoutParams(params);
				addListenerOnSpinnerItemSelection(spinner);
				tableRow.addView(spinner);  
			}else if(selectedCssClass.getProperties().get(i).getName().contains("color")){
				tableRow = createTableRow(selectedCssClass.getProperties().get(i).getName(), idViewBase);
				Button btnColor = new Button (this);
				btnColor.setId(newId);
				btnColor.setText("Select...");
				tableRow.addView(btnColor);
				
				addListenerOnColorButton(btnColor);
			}
			
			//Add to table
			if(tableRow != null){
				table.addView(tableRow);
				// Asks the demo page to mark the selected class; it runs once per added row.
				webView.loadUrl("javascript:highlightCss('" + selectedCssClass.getName() + "')" );
			}
			// idViewBase advances for every property, with or without a row, so the property
			// index recovered from a row's id is i.
			idViewBase++;
		}
	}
	
	void addListenerOnSpinnerItemSelection(Spinner spinner) {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				
				CssPropertySelected(parent, view, pos);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}}); 
	}
	
	void addOnSeekBarChangeListener(SeekBar seekBar){
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The value is applied only when the user lets go of the thumb, not on every step
				// of a drag.
				int position = seekBar.getProgress();
				Toast.makeText(getBaseContext(), position + "px", Toast.LENGTH_SHORT).show();
				CssSeekBarChange(seekBar, position);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});
		
	}

	public void btnSaveOnClick() {
		BufferedWriter out = null;
		try {
			// An existing stylesheet is renamed to "styleUserDefined.cssbak" (replacing any older
			// backup), so the append-mode writer below starts an empty file.
			String fileName = MultiVersionsBibleApp.getInstance().getWorkingFolder() + "styleUserDefined.css";
			File file = new File(fileName);
            if(file.exists()){
                        	File fileBak = new File(fileName +"bak");
                        	if(fileBak.exists()) fileBak.delete();
                        	file.renameTo(fileBak);
            }
			out = new BufferedWriter(
					new FileWriter(fileName, true));
			
			String newLine = System.getProperty("line.separator");
			// Each class becomes one line like "p{color:#336699;}", with properties whose value is
			// empty left out and a blank line after it.
			for(int i=0; i< cssList.getCssClasses().size(); i++){
				StringBuilder sb = new StringBuilder();
				
				sb.append(cssList.getCssClasses().get(i).getName());
				sb.append("{");
				for(int j =0; j<cssList.getCssClasses().get(i).getProperties().size(); j++ ){
					boolean valueIsOk = !cssList.getCssClasses().get(i).getProperties().get(j).getValue().equals("");
					if(valueIsOk){
						sb.append(cssList.getCssClasses().get(i).getProperties().get(j).getName());
						sb.append(":");
						sb.append(cssList.getCssClasses().get(i).getProperties().get(j).getValue());
						sb.append(";");
					}
				}
				sb.append("}");
				sb.append(newLine);
				
				out.write(sb.toString());
				out.newLine();
			}
					

			// The edited model is also saved as JSON so the editor reopens with these values.
			FileUtil.writeToGson(
					MultiVersionsBibleApp.getInstance().getWorkingFolder()
							+ fileNameJson, cssList, UserDefineCssList.class);
			
			Toast.makeText(getBaseContext(), getResources().getString(R.string.txtNeedRetartApp), Toast.LENGTH_LONG).show();
			
			// Both flags tell other screens to rebuild with the new stylesheet; the result is set
			// only when the writes succeed.
			MultiVersionsBibleApp.getInstance().isReloadChapterView = true;
			MultiVersionsBibleApp.getInstance().setReloadMainView(true);
			setResult(RESULT_OK);
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if (out != null)
				try { out.close(); } catch (Exception e) { }
		}
	}

	/**
	 * Reads "24px" as 24 and "24" as 24; anything that fails to parse, including null, returns
	 * defaultValue.
	 */
	int getPropertyIntValue(String srcValue, int defaultValue){
		int result = defaultValue;
		try{
			int pos = srcValue.indexOf("px");
			if(pos > -1) result = Integer.parseInt(srcValue.substring(0, pos));
			else result = Integer.parseInt(srcValue);
		}catch(Exception ex){
			
		}
		
		return result;		
	}
	
	void CssSeekBarChange(SeekBar seekBar, int progress){
    	int id = seekBar.getId();
    	int ID_OFFSET_CSS_INDEX = 1000;
    	// id mod 1000 gives the row offset, used as the property index within the selected class.
    	int propertyIdx = id - (id/ID_OFFSET_CSS_INDEX) * ID_OFFSET_CSS_INDEX;
    	UserDefineCssClass selectedCssClass = cssList.getCssClasses().get(selectedCssClassIdx);
    	
    	// Progress 24 becomes "24px", stored in the model and passed to the page's
    	// changeStyle(class, property, value).
    	String newValue = progress + "px";
    	Toast.makeText(getBaseContext(), newValue, Toast.LENGTH_SHORT).show();
    	selectedCssClass.getProperties().get(propertyIdx).setValue(newValue);
    	

    	webView.loadUrl("javascript:changeStyle('" + selectedCssClass.getName() + "','" + selectedCssClass.getProperties().get(propertyIdx).getName() + "','" + newValue + "')" );

	}


	void CssPropertySelected(AdapterView<?> parent, View view, int pos){
		int id = parent.getId();
		int ID_OFFSET_CSS_INDEX = 1000;
		// The label sits 1000000 below its control, the inverse of the offsets set in
		// CssItemOnSelected.
		int labelId = id - 1000000;
		int propertyIdx = id - (id/ID_OFFSET_CSS_INDEX) * ID_OFFSET_CSS_INDEX;
    	TextView tvLabel = (TextView)this.findViewById(labelId);
    	String cssProperty = tvLabel.getText().toString();
    	UserDefineCssClass selectedCssClass = cssList.getCssClasses().get(selectedCssClassIdx);
    	
		// The new value is the text of the chosen entry view, so the font-weight name itself
		// becomes the CSS value.
		String newValue = ((TextView) view).getText().toString();
    	selectedCssClass.getProperties().get(propertyIdx).setValue(newValue);
    	
    	webView.loadUrl("javascript:changeStyle('" + selectedCssClass.getName() + "','" + selectedCssClass.getProperties().get(propertyIdx).getName() + "','" + newValue + "')" );

		
	}
	void btnColorOnClick(View view){
		this.btnColorClicked = (Button) view;
		// The picker opens on white each time and reports back through colorChanged on this
		// activity.
		new ColorPickerDialog(this, this, android.graphics.Color.WHITE).show();
	}

	@Override
	public void colorChanged(int color) {
		int id = btnColorClicked.getId();
		int ID_OFFSET_CSS_INDEX = 1000;
		int ID_OFFSET_LABEL = 1000000;
    	int propertyIdx = id - (id/ID_OFFSET_CSS_INDEX) * ID_OFFSET_CSS_INDEX;
    	
    	
    	// toHexString gives eight digits with alpha first, so dropping two turns 0xFF336699 into
    	// "#336699".
    	String newValue  = "#" + Integer.toHexString(color).substring(2);
 
    	// The CSS property name is read from the row's label view, found by subtracting the label
    	// offset from the button's id.
    	String key = ((TextView) this.findViewById(btnColorClicked.getId()-ID_OFFSET_LABEL)).getText().toString();
		
		UserDefineCssClass selectedCssClass = cssList.getCssClasses().get(selectedCssClassIdx);
		
		selectedCssClass.getProperties().get(propertyIdx).setValue(newValue);
		
		// Cleared so the next color change must come from a new button click.
		this.btnColorClicked =null;
 

		webView.loadUrl("javascript:changeStyle('" + selectedCssClass.getName() + "','" + key + "','" + newValue + "')" );
		
	}
	
	/**
	 * Builds a row whose first cell is a label with id 1000000 + idViewBase, which the property
	 * callbacks look up later.
	 */
	TableRow createTableRow(String key, int idViewBase){
	
		TableRow tableRow= new TableRow(this);
		tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT));
		TextView textview = new TextView(this);
		int ID_OFFSET_LABEL = 1000000;
		
		int labelId = ID_OFFSET_LABEL + idViewBase;
		textview.setId(labelId);
		textview.setText(key);
		TableRow.LayoutParams llp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		llp.setMargins(10, 0, 10, 0);
		textview.setLayoutParams(llp);
		
		tableRow.addView(textview);
		return tableRow;
	}

	public void addListenerOnColorButton(Button btnColor){
		btnColor.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				btnColorOnClick(v);
			}
        });
	}
	public void addListenerOnButton() {

		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnSaveOnClick();
			}

		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.style, menu);
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.restoreDefault:
			this.restoreDefault();
		// Restore falls through to default, and the menu event is always reported as handled.
		default:
			break ;
		}
		return true;
	}	
	
	/**
	 * Deleting both files makes the next load take the asset defaults; the web view is then
	 * reloaded without its cache.
	 */
	void restoreDefault(){
		try{
			String[]  filesNames =  {"styleUserDefined.css", "UserDefineCss.json"};
			
			for(int i=0; i< filesNames.length; i++){
				File f = new File(MultiVersionsBibleApp.getInstance().getWorkingFolder() + filesNames[i]);
				if(f.exists())
					f.delete();
			}
			
		}catch(Exception ex){
			Toast.makeText(getBaseContext(), this.getResources().getString(R.string.txtRestoreErrorAlert), Toast.LENGTH_SHORT).show();
		}
		
		webView.clearCache(true);
		webView.clearHistory();
		webView.reload();
	}
	/**
	 * The asset stream is opened only as a check; the method's real effect is pointing System.err
	 * at log.txt in the working folder, and it always returns false.
	 */
	public boolean readCss(){
		
		AssetManager assetManager = getAssets();
		try {
			InputStream inputStream = assetManager.open("styleUserDefined.css");
			inputStream.close();
			// redirect System.err to log.txt in the working folder
			FileOutputStream out = new FileOutputStream(MultiVersionsBibleApp.getInstance().getWorkingFolder() +"log.txt");
			PrintStream ps = new PrintStream(out);
			System.setErr(ps);

		} catch (Exception e) {
			System.err.println("Error: " + e);
		}
		
		return false;
	}	
	
	public void setFontSize(int newSize) {
		this.fontSizeLabel.setText(newSize);
	}	
	
	/**
	 * toString returns the display text, so an ArrayAdapter of these items shows spinnerText while
	 * value is kept alongside.
	 */
	class SpinnerItem {

		String spinnerText;
		String value;
		public SpinnerItem(String spinnerText, String value) {
			this.spinnerText = spinnerText;
			this.value = value;
		}

		public String getSpinnerText() {
			return spinnerText;
		}
		
		public String getValue(){
			return value;
		}

		@Override
		public String toString() {
			return spinnerText;
		}
	}
}
