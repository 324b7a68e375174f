/*
 * Edits a set of tags from four fixed categories plus user-added custom ones, with an optional cap
 * on how many may be selected at once. onCreate reads the "tag" JSON, the "max" cap and an
 * optional "title" from the intent extras, parses the JSON into the shared selectedTags map and
 * builds the five TagViews. Their listeners add or remove map entries, refusing and unticking a
 * new selection once the cap is reached. The add button opens a TagInputDialog feeding
 * addCustomTag, and leaving by either back route returns the serialized map under "tag" with
 * RESULT_OK.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.widget.TagInputDialog;
import cn.ixnoro.job.widget.TagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageEditTag extends BaseActivity {
	private View backButton;
	private View addButton;
	private TextView titleView;
	private TagView techTagView;
	private TagView productTagView;
	private TagView designTagView;
	private TagView businessTagView;
	private TagView customTagView;
	/**
	 * Selection cap; Integer.MAX_VALUE when the caller passes no "max", which in effect means no
	 * limit.
	 */
	private int maxTags;
	private String initialTag;
	private ArrayList<String> customTags;
	/**
	 * Selected tags keyed "cateId#code", or "0#name" for custom, mapping to display names; shared
	 * by all listeners and the only input to serializeTags.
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
			case R.id.page_edit_tag_back:
				onBackPressed();
				break;
			case R.id.page_edit_tag_add:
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
		setContentView(R.layout.page_edit_tag);
		backButton = findViewById(R.id.page_edit_tag_back);
		titleView = (TextView) findViewById(R.id.page_edit_tag_title);
		addButton = findViewById(R.id.page_edit_tag_add);
		techTagView = (TagView) findViewById(R.id.page_edit_tag_tech);
		productTagView = (TagView) findViewById(R.id.page_edit_tag_product);
		designTagView = (TagView) findViewById(R.id.page_edit_tag_design);
		businessTagView = (TagView) findViewById(R.id.page_edit_tag_business);
		customTagView = (TagView) findViewById(R.id.page_edit_tag_custom);
		
		backButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		
		customTags = new ArrayList<String>();
		selectedTags = new HashMap<String, String>();
		
		// Extras are required here, since the Bundle is dereferenced without a null check.
		Bundle bundle = getIntent().getExtras();
		initialTag = bundle.getString("tag");
		maxTags = bundle.getInt("max", Integer.MAX_VALUE);
		String title = bundle.getString("title", "");
		// An absent or empty title falls back to the default string resource.
		if (TextUtils.isEmpty(title)) {
			titleView.setText(R.string.people_info_tag_title);
		} else {
			titleView.setText(title);
		}
		
		inputListener = new TagInputDialog.TagInputListener() {

			@Override
			public void onConfirm(String text) {
				addCustomTag(text);
			}

			@Override
			public void onCancel() {
			}
		};
		
		// Must run before setupTagViews, which reads customTags and selectedTags to build labels
		// and mark selections.
		parseInitialTags();
		setupTagViews();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Back returns RESULT_OK with the current selection rather than cancelling.
		String tag = serializeTags();
		intent.putExtra("tag", tag);
		setResult(RESULT_OK, intent);
		finish();
	}

	// Tag keys are "cateId#code"; custom tags have no code and use "0#name".
	private void parseInitialTags() {
		// An empty or missing input leaves both collections empty, so the screen starts with
		// nothing selected.
		if (!TextUtils.isEmpty(initialTag)) {
			List<JSONObject> jsonList = JsonHelper.toJsonList(initialTag);
	    	for (JSONObject json: jsonList) {
	    		// An entry with an empty code becomes a custom tag; otherwise cateId 4 with code
	    		// "C2" gives key "4#C2", the key setupTagViews assigns that label. The cap is not
	    		// applied here, so an initial list longer than maxTags is kept whole.
	    		int cateId = JsonHelper.getInt(json, "cateId");
	    		String code = JsonHelper.getString(json, "code");
	    		String name = JsonHelper.getString(json, "name");
	    		if (TextUtils.isEmpty(code)) {
	    			customTags.add(name);
	    			String tag = "0#" + name;
	    			selectedTags.put(tag, name);
	    		} else {
	    			String tag = String.valueOf(cateId) + "#" + code;
	    			selectedTags.put(tag, name);
	    		}
	    	}
		}
	}
	
	private void setupTagViews() {
		// Each listener caps selection only: with maxTags 3 and three entries selected, ticking a
		// fourth finds size 3 >= 3, so the label is unticked in its own view and a tip naming the
		// limit is shown; deselecting is always allowed.
		techListener = new TagView.TagSelectListener() {

			@Override
			public void onTagSelected(boolean isSelected, String text,
					String data) {
				if (isSelected) {
					if(selectedTags.size() >= maxTags) {
						// The view has already toggled the label, so it is reset to keep the
						// display in step with the map.
						techTagView.setSelectedLabel(data, false);
						String desc = getString(R.string.edit_tag_tip, maxTags);
						showToast(desc);
					} else {
						selectedTags.put(data, text);
					}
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
					if(selectedTags.size() >= maxTags) {
						productTagView.setSelectedLabel(data, false);
						String desc = getString(R.string.edit_tag_tip, maxTags);
						showToast(desc);
					} else {
						selectedTags.put(data, text);
					}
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
					if(selectedTags.size() >= maxTags) {
						designTagView.setSelectedLabel(data, false);
						String desc = getString(R.string.edit_tag_tip, maxTags);
						showToast(desc);
					} else {
						selectedTags.put(data, text);
					}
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
					if(selectedTags.size() >= maxTags) {
						businessTagView.setSelectedLabel(data, false);
						String desc = getString(R.string.edit_tag_tip, maxTags);
						showToast(desc);
					} else {
						selectedTags.put(data, text);
					}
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
					if(selectedTags.size() >= maxTags) {
						customTagView.setSelectedLabel(data, false);
						String desc = getString(R.string.edit_tag_tip, maxTags);
						showToast(desc);
					} else {
						selectedTags.put(data, text);
					}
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
		// Names pair with codes by index; the prefix 1 to 4 becomes the cateId that serializeTags
		// reads back.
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
		
		// Custom labels reuse the "0#name" key so initial custom selections match.
		for (int i = 0, size = customTags.size(); i < size; i++) {
			label = new TagView.TagData("0#"+customTags.get(i), customTags.get(i));
			dataList5.add(label);
		}
		
		techTagView.setDatas(dataList1);
		productTagView.setDatas(dataList2);
		designTagView.setDatas(dataList3);
		businessTagView.setDatas(dataList4);
		customTagView.setDatas(dataList5);
		
		// Every view gets the same full map and matches labels by key; the category prefix keeps
		// the views' keys apart.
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
				// Only custom keys start with "0" because the fixed categories use 1 to 4; they
				// are written with an empty code and numeric cateId 0.
				if(tag.startsWith("0")) {
					json.put("code", "");
					json.put("cateId", 0);
				} else {
					// For "1#D5" this yields code "D5" and cateId "1", written as a string.
					String[] items = tag.split("#");
					json.put("code", items[1]);
					json.put("cateId", items[0]);
				}
				array.put(json);
			}
		} catch (Exception exp) {
			
		}
		// Order follows HashMap iteration, not selection; an exception ends the loop and returns
		// the objects added so far.
		return array.toString();
	}
	
	private void showTagInputDialog() {
		// onConfirm on inputListener forwards the text to addCustomTag; cancel does nothing.
		TagInputDialog dlg = new TagInputDialog(this, inputListener);
		dlg.show();
	}
	
	private void addCustomTag(String text) {
		boolean isDuplicate = false;
		// Exact, case-sensitive match against existing custom names; a duplicate changes nothing.
		for (String tag: customTags) {
			if (tag.equals(text)) {
				isDuplicate = true;
				break;
			}
		}
		if (!isDuplicate) {
			customTags.add(text);
			// The full custom label list is rebuilt and set on the view again.
			ArrayList<TagView.TagData> dataList5 = new ArrayList<TagView.TagData>();
			TagView.TagData label = null;
			for (int i = 0, size =  customTags.size(); i < size; i++) {
				label = new TagView.TagData("0#"+customTags.get(i), customTags.get(i));
				dataList5.add(label);
			}
			customTagView.setDatas(dataList5);
			
			// The new label is always added but auto-selected only while under the cap, and unlike
			// the listeners no tip is shown when it is not.
			if(selectedTags.size() < maxTags) {
				selectedTags.put("0#"+text, text);
			}
			// Selection is re-applied because the view has just received new labels.
			customTagView.setSelectedTag(selectedTags);
		}
	}
}
