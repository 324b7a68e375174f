/*
 * Lets the user pick job tags from four fixed categories plus user-added custom ones, starting
 * from a JSON array in the launching intent's "tag" extra and returning the edited array under the
 * same key. onCreate parses the input into the shared selectedTags map, then builds the five
 * TagViews and attaches listeners that add or remove map entries as labels are toggled. The add
 * button opens a TagInputDialog whose confirmed text goes through addCustomTag. Leaving by the
 * back button or the system back key serializes the map and finishes with RESULT_OK.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.widget.TagInputDialog;
import cn.ixnoro.job.widget.TagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageEditJobInfoTag extends BaseActivity {
	private View backButton;
	private View addButton;
	private TagView techTagView;
	private TagView productTagView;
	private TagView designTagView;
	private TagView businessTagView;
	private TagView customTagView;
	private String initialTag;
	/**
	 * Custom tag names in insertion order, kept free of duplicates by addCustomTag; the source for
	 * the custom TagView's labels.
	 */
	private ArrayList<String> customTags;
	/**
	 * Current selection across all five views, keyed "cateId#code" (or "0#name" for custom) and
	 * mapping to the display name; serializeTags writes out only this map.
	 */
	private HashMap<String, String> selectedTags;
	private TagView.TagSelectListener techListener;
	private TagView.TagSelectListener productListener;
	private TagView.TagSelectListener designListener;
	private TagView.TagSelectListener businessListener;
	private TagView.TagSelectListener customListener;
	private TagInputDialog.TagInputListener inputListener;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.page_edit_job_info_tag_back:
				onBackPressed();
				break;
			case R.id.page_edit_jobinfo_tag_add:
				showTagInputDialog();
				break;
			default:
				break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_edit_jobinfo_tag);
		backButton = findViewById(R.id.page_edit_job_info_tag_back);
		addButton = findViewById(R.id.page_edit_jobinfo_tag_add);
		techTagView = (TagView) findViewById(R.id.page_edit_job_info_tag_tech);
		productTagView = (TagView) findViewById(R.id.page_edit_job_info_tag_product);
		designTagView = (TagView) findViewById(R.id.page_edit_job_info_tag_design);
		businessTagView = (TagView) findViewById(R.id.page_edit_job_info_tag_business);
		customTagView = (TagView) findViewById(R.id.page_edit_job_info_tag_custom);
		
		backButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		
		customTags = new ArrayList<String>();
		selectedTags = new HashMap<String, String>();
		
		// The intent must carry extras, because the Bundle is used without a null check.
		Bundle bundle = getIntent().getExtras();
		initialTag = bundle.getString("tag");
		
		inputListener = new TagInputDialog.TagInputListener() {

			@Override
			public void onConfirm(String text) {
				addCustomTag(text);
			}

			@Override
			public void onCancel() {
			}
		};
		
		// Parsing must come first: setupTagViews builds the custom labels from customTags and
		// marks selections from selectedTags, both filled here.
		parseInitialTags();
		setupTagViews();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Back builds a result instead of cancelling, so the caller gets the current selection
		// with RESULT_OK.
		String tag = serializeTags();
		intent.putExtra("tag", tag);
		setResult(RESULT_OK, intent);
		finish();
	}

	// Tag keys are "cateId#code"; custom tags have no code and use "0#name".
	private void parseInitialTags() {
		// Each object yields one map entry; an entry with an empty code is treated as custom, and
		// its name also becomes a custom label.
		List<JSONObject> jsonList = JsonHelper.toJsonList(initialTag);
    	for (JSONObject json: jsonList) {
    		int cateId = JsonHelper.getInt(json, "cateId");
    		String code = JsonHelper.getString(json, "code");
    		String name = JsonHelper.getString(json, "name");
    		if (TextUtils.isEmpty(code)) {
    			customTags.add(name);
    			String tag = "0#" + name;
    			selectedTags.put(tag, name);
    		} else {
    			// For example cateId 2, code "A1", name "X" becomes key "2#A1" mapped to "X", the
    			// same key setupTagViews gives that category-2 label, so it shows as selected.
    			String tag = String.valueOf(cateId) + "#" + code;
    			selectedTags.put(tag, name);
    		}
    	}
	}
	
	private void setupTagViews() {
		// All five listeners keep selectedTags in step with the views: data is the label's key and
		// text its name, so deselecting removes exactly the entry that selecting added.
		techListener = new TagView.TagSelectListener() {

			@Override
			public void onTagSelected(boolean isSelected, String text,
					String data) {
				if (isSelected) {
					selectedTags.put(data, text);
				} else {
					selectedTags.remove(data);
				}
			}
		};
		productListener = new TagView.TagSelectListener() {

			@Override
			public void onTagSelected(boolean isSelected, String text,
					String data) {
				if (isSelected) {
					selectedTags.put(data, text);
				} else {
					selectedTags.remove(data);
				}
			}
		};
		designListener = new TagView.TagSelectListener() {

			@Override
			public void onTagSelected(boolean isSelected, String text,
					String data) {
				if (isSelected) {
					selectedTags.put(data, text);
				} else {
					selectedTags.remove(data);
				}
			}
		};
		businessListener = new TagView.TagSelectListener() {

			@Override
			public void onTagSelected(boolean isSelected, String text,
					String data) {
				if (isSelected) {
					selectedTags.put(data, text);
				} else {
					selectedTags.remove(data);
				}
			}
		};
		customListener = new TagView.TagSelectListener() {

			@Override
			public void onTagSelected(boolean isSelected, String text,
					String data) {
				if (isSelected) {
					selectedTags.put(data, text);
				} else {
					selectedTags.remove(data);
				}
			}
		};
		
		ArrayList<TagView.TagData> dataList1 = new ArrayList<TagView.TagData>();
		ArrayList<TagView.TagData> dataList2 = new ArrayList<TagView.TagData>();
		ArrayList<TagView.TagData> dataList3 = new ArrayList<TagView.TagData>();
		ArrayList<TagView.TagData> dataList4 = new ArrayList<TagView.TagData>();
		ArrayList<TagView.TagData> dataList5 = new ArrayList<TagView.TagData>();
		TagView.TagData label = null;
		
		String[] tagCode1 = getResources().getStringArray(R.array.tag_code_1);
		String[] tagName1 = getResources().getStringArray(R.array.tag_name_1);
		// Code and name arrays are paired by index, so each tag_name array needs at least as many
		// entries as its tag_code array; the prefix 1 to 4 is the cateId that serializeTags reads
		// back.
		for (int i = 0, size = tagCode1.length; i < size; i++) {
			label = new TagView.TagData("1#"+tagCode1[i], tagName1[i]);
			dataList1.add(label);
		}
		
		String[] tagCode2 = getResources().getStringArray(R.array.tag_code_2);
		String[] tagName2 = getResources().getStringArray(R.array.tag_name_2);
		for (int i = 0, size = tagCode2.length; i < size; i++) {
			label = new TagView.TagData("2#"+tagCode2[i], tagName2[i]);
			dataList2.add(label);
		}
		
		String[] tagCode3 = getResources().getStringArray(R.array.tag_code_3);
		String[] tagName3 = getResources().getStringArray(R.array.tag_name_3);
		for (int i = 0, size = tagCode3.length; i < size; i++) {
			label = new TagView.TagData("3#"+tagCode3[i], tagName3[i]);
			dataList3.add(label);
		}
		
		String[] tagCode4 = getResources().getStringArray(R.array.tag_code_4);
		String[] tagName4 = getResources().getStringArray(R.array.tag_name_4);
		for (int i = 0, size = tagCode4.length; i < size; i++) {
			label = new TagView.TagData("4#"+tagCode4[i], tagName4[i]);
			dataList4.add(label);
		}
		
		// Custom labels use the same "0#name" key as parseInitialTags so initial custom selections
		// match.
		for (int i = 0, size = customTags.size(); i < size; i++) {
			label = new TagView.TagData("0#"+customTags.get(i), customTags.get(i));
			dataList5.add(label);
		}
		
		techTagView.setDatas(dataList1);
		productTagView.setDatas(dataList2);
		designTagView.setDatas(dataList3);
		businessTagView.setDatas(dataList4);
		customTagView.setDatas(dataList5);
		
		// Every view receives the whole shared map and matches labels by key; the category prefix
		// keeps keys from different views apart.
		techTagView.setSelectedTag(selectedTags);
		techTagView.setTagSelectListener(techListener);
		
		productTagView.setSelectedTag(selectedTags);
		productTagView.setTagSelectListener(productListener);
		
		designTagView.setSelectedTag(selectedTags);
		designTagView.setTagSelectListener(designListener);
		
		businessTagView.setSelectedTag(selectedTags);
		businessTagView.setTagSelectListener(businessListener);
		
		customTagView.setSelectedTag(selectedTags);
		customTagView.setTagSelectListener(customListener);
	}
	
	private String serializeTags() {
		JSONArray array = new JSONArray();

		try {
			for (String tag: selectedTags.keySet()) {
				String name = selectedTags.get(tag);
				JSONObject json = new JSONObject();
				json.put("name", name);
				// Only custom keys begin with "0", since the fixed categories use prefixes 1 to 4;
				// custom entries get an empty code and a numeric cateId of 0.
				if(tag.startsWith("0")) {
					json.put("code", "");
					json.put("cateId", 0);
				} else {
					// For a key such as "3#B7" this gives code "B7" and cateId "3", written as a
					// string.
					String[] items = tag.split("#");
					json.put("code", items[1]);
					json.put("cateId", items[0]);
				}
				array.put(json);
			}
		} catch (Exception exp) {
			
		}
		// Entries come out in HashMap iteration order, not selection order; an exception ends the
		// loop and returns the objects added so far.
		return array.toString();
	}
	
	private void showTagInputDialog() {
		// Confirmed text returns through inputListener's onConfirm, which calls addCustomTag;
		// cancelling does nothing.
		TagInputDialog dlg = new TagInputDialog(this, inputListener);
		dlg.show();
	}
	
	private void addCustomTag(String text) {
		boolean isDuplicate = false;
		// Duplicates are found by exact, case-sensitive equality against existing custom names; a
		// duplicate changes nothing.
		for (String tag: customTags) {
			if (tag.equals(text)) {
				isDuplicate = true;
				break;
			}
		}
		if (!isDuplicate) {
			customTags.add(text);
			// The whole custom label list is rebuilt and handed to the view again rather than one
			// label being appended.
			ArrayList<TagView.TagData> dataList5 = new ArrayList<TagView.TagData>();
			TagView.TagData label = null;
			for (int i = 0, size =  customTags.size(); i < size; i++) {
				label = new TagView.TagData("0#"+customTags.get(i), customTags.get(i));
				dataList5.add(label);
			}
			customTagView.setDatas(dataList5);
			
			// A newly added tag starts selected, and the selection is re-applied because the view
			// has just received new labels.
			selectedTags.put("0#"+text, text);
			customTagView.setSelectedTag(selectedTags);
		}
	}
}
