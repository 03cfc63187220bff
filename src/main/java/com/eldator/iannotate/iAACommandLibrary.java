/*
 * Builds a fixed registry of command descriptors once, when the class is first initialized, and
 * answers lookups against it through three overridden CommandLibrary methods. The static block
 * creates one CommandType per key and gives it an int of property flags combined with bitwise OR.
 * It may also attach a drawable resource and zero or more tag keys. Each tag is recorded twice: on
 * the CommandType through addTag, and in a reverse index from tag to the set of command keys that
 * carry it. Both maps are static, so every instance reads the same data, and nothing in this class
 * adds to them after the static block.
 */
package com.eldator.iannotate;

import com.eldator.fixedStrings.k;
import com.eldator.utils.dispatch.android.CommandLibrary;
import com.eldator.utils.dispatch.android.CommandType;
import com.rendavan.iannotate.R;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Instances hold no state of their own. Each override only reads one of the two static maps, so
 * several instances cost nothing extra and all report identical commands and tags.
 */
public class iAACommandLibrary extends CommandLibrary {
	/**
	 * Forward index from a command key to its descriptor. Every registration in the static block
	 * ends with a put here, so a key appears in getAllCommands only after that put runs. A second
	 * put with the same key would silently replace the earlier descriptor. The field is declared
	 * before the static block so its initializer runs first, because the block reads it
	 * immediately.
	 */
	static private final Map<k, CommandType> s_commandTypesMap = new EnumMap<k, CommandType>(k.class);
	/**
	 * Reverse index from a tag key to the command keys that carry it. It lets a tag query be one
	 * map lookup instead of a scan over every descriptor. Values are TreeSets, so members come
	 * back in the keys' natural ordering rather than registration order, and adding a key that is
	 * already present leaves the set unchanged. A tag gets an entry only once some command has
	 * registered it.
	 */
	static private final Map<k, Set<k>> s_commandTagsMap  = new EnumMap<k, Set<k>>(k.class);
	
	/**
	 * One lookup in the forward index. It returns null for any key the static block never
	 * registered, so callers must check the result before using it. For example, k.FS_print yields
	 * the descriptor built with mask 0 and the single FS_document tag.
	 */
	@Override
	public CommandType getTypeForCommand(k commandKey){
		return s_commandTypesMap.get(commandKey);
	}
	
	/**
	 * Returns the TreeSet object held in the reverse index itself, not a copy, so a caller that
	 * adds or removes members changes what every later caller sees. For a tag that no command
	 * registered, the result is null rather than an empty set. Worked example: after
	 * initialization, k.FS_viewTag yields nine keys in natural key order: FS_navigator, FS_thumbs,
	 * FS_searchPDF, FS_navAnnotations, FS_navOutline, FS_navBookmarks, FS_fitToWidth,
	 * FS_fitToHeight and FS_toggleHorizontalScrollLock.
	 */
	@Override
	public Set<k> getCommandsWithTag(k tag){
		return s_commandTagsMap.get(tag);
	}
	
	
	/**
	 * Returns the key-set view of the forward index, which is backed by the map itself. It
	 * includes every registered command, including those flagged excludeFromLibrary and those with
	 * no tags, so any filtering by property is left to callers. Removing an element through this
	 * view removes the descriptor from the registry for every instance. Iteration follows
	 * EnumMap's fixed key ordering, not the order of registration below.
	 */
	@Override
	public Set<k> getAllCommands(){
		return s_commandTypesMap.keySet();
	}
	
	static{
		// Each registration follows the same steps. Construct the descriptor with its key and flag
		// mask, where 0 means no properties, and optionally set an icon. Then, for each tag, call
		// addTag and add the key to that tag's set in the reverse index. Finally, put the
		// descriptor into the forward index. When adding a command, keep the addTag calls and the
		// reverse-index additions matched: getCommandsWithTag reads only the reverse index, so a
		// tag set on the descriptor alone would never be found by a tag query.
		CommandType cmdType_FS_navigator = new CommandType(k.FS_navigator, 0);
		cmdType_FS_navigator.addTag(k.FS_viewTag);
		// Get-or-create for the tag's set. The first command carrying a tag finds no entry, so a
		// fresh TreeSet is created and stored before the key is added. FS_navigator is the first
		// command with FS_viewTag, so this branch runs here. Every later FS_viewTag registration
		// finds the same set and skips the branch.
		Set<k> viewTagSet = s_commandTagsMap.get(k.FS_viewTag);
		if (viewTagSet == null){
			viewTagSet = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_viewTag, viewTagSet);
		}
		// The key goes into the set object already stored in the map, so no second put is needed
		// after adding. The map holds a reference to this set, not a snapshot of it.
		viewTagSet.add(k.FS_navigator);

		// The put into the forward index comes last, after tagging. Callers cannot observe this
		// order within one registration, because the whole block finishes during class
		// initialization, before the lookups can be reached by other code.
		s_commandTypesMap.put(k.FS_navigator, cmdType_FS_navigator);

		// Same pattern as the previous entry. The get now returns the set created for
		// FS_navigator, so the null branch is skipped, and FS_thumbs joins that same set, which
		// then holds two keys.
		CommandType cmdType_FS_thumbs = new CommandType(k.FS_thumbs, 0);
		cmdType_FS_thumbs.addTag(k.FS_viewTag);
		Set<k> viewTagSet1 = s_commandTagsMap.get(k.FS_viewTag);
		if (viewTagSet1 == null){
			viewTagSet1 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_viewTag, viewTagSet1);
		}
		viewTagSet1.add(k.FS_thumbs);

		s_commandTypesMap.put(k.FS_thumbs, cmdType_FS_thumbs);

		CommandType cmdType_FS_searchPDF = new CommandType(k.FS_searchPDF, 0);
		cmdType_FS_searchPDF.addTag(k.FS_viewTag);
		Set<k> viewTagSet2 = s_commandTagsMap.get(k.FS_viewTag);
		if (viewTagSet2 == null){
			viewTagSet2 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_viewTag, viewTagSet2);
		}
		viewTagSet2.add(k.FS_searchPDF);

		s_commandTypesMap.put(k.FS_searchPDF, cmdType_FS_searchPDF);

		CommandType cmdType_FS_navAnnotations = new CommandType(k.FS_navAnnotations, 0);
		cmdType_FS_navAnnotations.addTag(k.FS_viewTag);
		Set<k> viewTagSet3 = s_commandTagsMap.get(k.FS_viewTag);
		if (viewTagSet3 == null){
			viewTagSet3 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_viewTag, viewTagSet3);
		}
		viewTagSet3.add(k.FS_navAnnotations);

		s_commandTypesMap.put(k.FS_navAnnotations, cmdType_FS_navAnnotations);

		CommandType cmdType_FS_navOutline = new CommandType(k.FS_navOutline, 0);
		cmdType_FS_navOutline.addTag(k.FS_viewTag);
		Set<k> viewTagSet4 = s_commandTagsMap.get(k.FS_viewTag);
		if (viewTagSet4 == null){
			viewTagSet4 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_viewTag, viewTagSet4);
		}
		viewTagSet4.add(k.FS_navOutline);

		s_commandTypesMap.put(k.FS_navOutline, cmdType_FS_navOutline);

		CommandType cmdType_FS_navBookmarks = new CommandType(k.FS_navBookmarks, 0);
		cmdType_FS_navBookmarks.addTag(k.FS_viewTag);
		Set<k> viewTagSet5 = s_commandTagsMap.get(k.FS_viewTag);
		if (viewTagSet5 == null){
			viewTagSet5 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_viewTag, viewTagSet5);
		}
		viewTagSet5.add(k.FS_navBookmarks);

		s_commandTypesMap.put(k.FS_navBookmarks, cmdType_FS_navBookmarks);

		// First registration with an icon and two tags. setImageResourceID stores a drawable id
		// from the generated R class; entries that skip this call, such as FS_thumbs above, keep
		// whatever value CommandType gives them otherwise. FS_firstPage is added to both the
		// FS_navigation set and the FS_mega set, and each is created lazily here because no
		// earlier command used either tag.
		CommandType cmdType_FS_firstPage = new CommandType(k.FS_firstPage, 0);
		cmdType_FS_firstPage.setImageResourceID(R.drawable.firstpage_icon_toggleable);
		cmdType_FS_firstPage.addTag(k.FS_navigation);
		Set<k> navigationSet = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet == null){
			navigationSet = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet);
		}
		navigationSet.add(k.FS_firstPage);

		// FS_mega is used here as a tag, and the same key is registered later as a command of its
		// own with the folder flag. Fifteen commands in total are tagged FS_mega, from
		// FS_firstPage through FS_emailAnnotSummary, and getCommandsWithTag(k.FS_mega) returns
		// exactly those. Each later FS_mega registration finds this set and skips the null branch.
		cmdType_FS_firstPage.addTag(k.FS_mega);
		Set<k> megaSet = s_commandTagsMap.get(k.FS_mega);
		if (megaSet == null){
			megaSet = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_mega, megaSet);
		}
		megaSet.add(k.FS_firstPage);

		s_commandTypesMap.put(k.FS_firstPage, cmdType_FS_firstPage);

		// From this entry on, FS_navigation and FS_mega already exist, so both get-or-create
		// checks in each navigation-with-icon registration find their sets and only the add calls
		// do any work.
		CommandType cmdType_FS_showGoToPage = new CommandType(k.FS_showGoToPage, 0);
		cmdType_FS_showGoToPage.setImageResourceID(R.drawable.show_goto_page_icon_toggleable);
		cmdType_FS_showGoToPage.addTag(k.FS_navigation);
		Set<k> navigationSet1 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet1 == null){
			navigationSet1 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet1);
		}
		navigationSet1.add(k.FS_showGoToPage);

		cmdType_FS_showGoToPage.addTag(k.FS_mega);
		Set<k> megaSet1 = s_commandTagsMap.get(k.FS_mega);
		if (megaSet1 == null){
			megaSet1 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_mega, megaSet1);
		}
		megaSet1.add(k.FS_showGoToPage);

		s_commandTypesMap.put(k.FS_showGoToPage, cmdType_FS_showGoToPage);

		CommandType cmdType_FS_lastPage = new CommandType(k.FS_lastPage, 0);
		cmdType_FS_lastPage.setImageResourceID(R.drawable.lastpage_icon_toggleable);
		cmdType_FS_lastPage.addTag(k.FS_navigation);
		Set<k> navigationSet2 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet2 == null){
			navigationSet2 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet2);
		}
		navigationSet2.add(k.FS_lastPage);

		cmdType_FS_lastPage.addTag(k.FS_mega);
		Set<k> megaSet2 = s_commandTagsMap.get(k.FS_mega);
		if (megaSet2 == null){
			megaSet2 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_mega, megaSet2);
		}
		megaSet2.add(k.FS_lastPage);

		s_commandTypesMap.put(k.FS_lastPage, cmdType_FS_lastPage);

		// FS_prevPage and FS_nextPage take drawable ids named selector_previous and selector_next
		// instead of the _icon_toggleable names used elsewhere. They pass through
		// setImageResourceID in exactly the same way as every other icon id.
		CommandType cmdType_FS_prevPage = new CommandType(k.FS_prevPage, 0);
		cmdType_FS_prevPage.setImageResourceID(R.drawable.selector_previous);
		cmdType_FS_prevPage.addTag(k.FS_navigation);
		Set<k> navigationSet3 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet3 == null){
			navigationSet3 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet3);
		}
		navigationSet3.add(k.FS_prevPage);

		cmdType_FS_prevPage.addTag(k.FS_mega);
		Set<k> megaSet3 = s_commandTagsMap.get(k.FS_mega);
		if (megaSet3 == null){
			megaSet3 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_mega, megaSet3);
		}
		megaSet3.add(k.FS_prevPage);

		s_commandTypesMap.put(k.FS_prevPage, cmdType_FS_prevPage);

		CommandType cmdType_FS_nextPage = new CommandType(k.FS_nextPage, 0);
		cmdType_FS_nextPage.setImageResourceID(R.drawable.selector_next);
		cmdType_FS_nextPage.addTag(k.FS_navigation);
		Set<k> navigationSet4 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet4 == null){
			navigationSet4 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet4);
		}
		navigationSet4.add(k.FS_nextPage);

		cmdType_FS_nextPage.addTag(k.FS_mega);
		Set<k> megaSet4 = s_commandTagsMap.get(k.FS_mega);
		if (megaSet4 == null){
			megaSet4 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_mega, megaSet4);
		}
		megaSet4.add(k.FS_nextPage);

		s_commandTypesMap.put(k.FS_nextPage, cmdType_FS_nextPage);

		CommandType cmdType_FS_previousBookmark = new CommandType(k.FS_previousBookmark, 0);
		cmdType_FS_previousBookmark.setImageResourceID(R.drawable.previous_bookmark_icon_toggleable);
		cmdType_FS_previousBookmark.addTag(k.FS_navigation);
		Set<k> navigationSet5 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet5 == null){
			navigationSet5 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet5);
		}
		navigationSet5.add(k.FS_previousBookmark);

		cmdType_FS_previousBookmark.addTag(k.FS_mega);
		Set<k> megaSet5 = s_commandTagsMap.get(k.FS_mega);
		if (megaSet5 == null){
			megaSet5 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_mega, megaSet5);
		}
		megaSet5.add(k.FS_previousBookmark);

		s_commandTypesMap.put(k.FS_previousBookmark, cmdType_FS_previousBookmark);

		// First entry built with a non-zero mask: the toggleable property's int is passed alone.
		// Unlike its neighbours FS_previousBookmark and FS_nextBookmark, FS_bookmark is tagged
		// FS_annotation instead of FS_navigation. A navigation tag query therefore lists the two
		// stepping commands but not this one. It still joins FS_mega, and it creates the
		// FS_annotation set as the first command carrying that tag.
		CommandType cmdType_FS_bookmark = new CommandType(k.FS_bookmark, CommandType.Property.toggleable.getInt());
		cmdType_FS_bookmark.setImageResourceID(R.drawable.bookmark_icon_toggleable);
		cmdType_FS_bookmark.addTag(k.FS_annotation);
		Set<k> annotationSet = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet == null){
			annotationSet = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet);
		}
		annotationSet.add(k.FS_bookmark);

		cmdType_FS_bookmark.addTag(k.FS_mega);
		Set<k> megaSet6 = s_commandTagsMap.get(k.FS_mega);
		if (megaSet6 == null){
			megaSet6 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_mega, megaSet6);
		}
		megaSet6.add(k.FS_bookmark);

		s_commandTypesMap.put(k.FS_bookmark, cmdType_FS_bookmark);

		// FS_nextBookmark is tagged FS_navigation and FS_mega, like FS_previousBookmark. The
		// FS_mega set now holds both bookmark-stepping commands plus FS_bookmark from the entry
		// above.
		CommandType cmdType_FS_nextBookmark = new CommandType(k.FS_nextBookmark, 0);
		cmdType_FS_nextBookmark.setImageResourceID(R.drawable.next_bookmark_icon_toggleable);
		cmdType_FS_nextBookmark.addTag(k.FS_navigation);
		Set<k> navigationSet6 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet6 == null){
			navigationSet6 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet6);
		}
		navigationSet6.add(k.FS_nextBookmark);

		cmdType_FS_nextBookmark.addTag(k.FS_mega);
		Set<k> megaSet7 = s_commandTagsMap.get(k.FS_mega);
		if (megaSet7 == null){
			megaSet7 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_mega, megaSet7);
		}
		megaSet7.add(k.FS_nextBookmark);

		s_commandTypesMap.put(k.FS_nextBookmark, cmdType_FS_nextBookmark);

		// FS_navigateBack and FS_navigateForward close the run of navigation commands tagged
		// FS_mega. After them the FS_mega set holds ten keys; the remaining five come from
		// underline, strikeout and the three email commands with that tag.
		CommandType cmdType_FS_navigateBack = new CommandType(k.FS_navigateBack, 0);
		cmdType_FS_navigateBack.setImageResourceID(R.drawable.navigate_back_icon_toggleable);
		cmdType_FS_navigateBack.addTag(k.FS_navigation);
		Set<k> navigationSet7 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet7 == null){
			navigationSet7 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet7);
		}
		navigationSet7.add(k.FS_navigateBack);

		cmdType_FS_navigateBack.addTag(k.FS_mega);
		Set<k> megaSet8 = s_commandTagsMap.get(k.FS_mega);
		if (megaSet8 == null){
			megaSet8 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_mega, megaSet8);
		}
		megaSet8.add(k.FS_navigateBack);

		s_commandTypesMap.put(k.FS_navigateBack, cmdType_FS_navigateBack);

		CommandType cmdType_FS_navigateForward = new CommandType(k.FS_navigateForward, 0);
		cmdType_FS_navigateForward.setImageResourceID(R.drawable.navigate_forward_icon_toggleable);
		cmdType_FS_navigateForward.addTag(k.FS_navigation);
		Set<k> navigationSet8 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet8 == null){
			navigationSet8 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet8);
		}
		navigationSet8.add(k.FS_navigateForward);

		cmdType_FS_navigateForward.addTag(k.FS_mega);
		Set<k> megaSet9 = s_commandTagsMap.get(k.FS_mega);
		if (megaSet9 == null){
			megaSet9 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_mega, megaSet9);
		}
		megaSet9.add(k.FS_navigateForward);

		s_commandTypesMap.put(k.FS_navigateForward, cmdType_FS_navigateForward);

		// The mask is the OR of two property ints, excludeFromLibrary and hasParameter. The
		// exclusion flag does not stop tagging: FS_gotoPage is still added to the FS_navigation
		// set, so getCommandsWithTag(k.FS_navigation) includes it, and a caller that must hide
		// excluded commands has to filter them separately. This entry gets no icon and no FS_mega
		// tag.
		CommandType cmdType_FS_gotoPage = new CommandType(k.FS_gotoPage, CommandType.Property.excludeFromLibrary.getInt() | CommandType.Property.hasParameter.getInt());
		cmdType_FS_gotoPage.addTag(k.FS_navigation);
		Set<k> navigationSet9 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet9 == null){
			navigationSet9 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet9);
		}
		navigationSet9.add(k.FS_gotoPage);

		s_commandTypesMap.put(k.FS_gotoPage, cmdType_FS_gotoPage);

		// From here through the screen-direction entries, each navigation command carries mask 0,
		// no icon and only the FS_navigation tag. Each lookup finds the navigation set created for
		// FS_firstPage, so the null branch never runs again for this tag.
		CommandType cmdType_FS_previousAnnotation = new CommandType(k.FS_previousAnnotation, 0);
		cmdType_FS_previousAnnotation.addTag(k.FS_navigation);
		Set<k> navigationSet10 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet10 == null){
			navigationSet10 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet10);
		}
		navigationSet10.add(k.FS_previousAnnotation);

		s_commandTypesMap.put(k.FS_previousAnnotation, cmdType_FS_previousAnnotation);

		CommandType cmdType_FS_nextAnnotation = new CommandType(k.FS_nextAnnotation, 0);
		cmdType_FS_nextAnnotation.addTag(k.FS_navigation);
		Set<k> navigationSet11 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet11 == null){
			navigationSet11 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet11);
		}
		navigationSet11.add(k.FS_nextAnnotation);

		s_commandTypesMap.put(k.FS_nextAnnotation, cmdType_FS_nextAnnotation);

		CommandType cmdType_FS_previousOutline = new CommandType(k.FS_previousOutline, 0);
		cmdType_FS_previousOutline.addTag(k.FS_navigation);
		Set<k> navigationSet12 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet12 == null){
			navigationSet12 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet12);
		}
		navigationSet12.add(k.FS_previousOutline);

		s_commandTypesMap.put(k.FS_previousOutline, cmdType_FS_previousOutline);

		CommandType cmdType_FS_nextOutline = new CommandType(k.FS_nextOutline, 0);
		cmdType_FS_nextOutline.addTag(k.FS_navigation);
		Set<k> navigationSet13 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet13 == null){
			navigationSet13 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet13);
		}
		navigationSet13.add(k.FS_nextOutline);

		s_commandTypesMap.put(k.FS_nextOutline, cmdType_FS_nextOutline);

		CommandType cmdType_FS_prevSearchResult = new CommandType(k.FS_prevSearchResult, 0);
		cmdType_FS_prevSearchResult.addTag(k.FS_navigation);
		Set<k> navigationSet14 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet14 == null){
			navigationSet14 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet14);
		}
		navigationSet14.add(k.FS_prevSearchResult);

		s_commandTypesMap.put(k.FS_prevSearchResult, cmdType_FS_prevSearchResult);

		CommandType cmdType_FS_nextSearchResult = new CommandType(k.FS_nextSearchResult, 0);
		cmdType_FS_nextSearchResult.addTag(k.FS_navigation);
		Set<k> navigationSet15 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet15 == null){
			navigationSet15 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet15);
		}
		navigationSet15.add(k.FS_nextSearchResult);

		s_commandTypesMap.put(k.FS_nextSearchResult, cmdType_FS_nextSearchResult);

		// The four screen-direction commands are registered in the order up, down, right, left.
		// Because they land in a TreeSet, getCommandsWithTag returns them in natural key order,
		// which need not match this sequence.
		CommandType cmdType_FS_screenUp = new CommandType(k.FS_screenUp, 0);
		cmdType_FS_screenUp.addTag(k.FS_navigation);
		Set<k> navigationSet16 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet16 == null){
			navigationSet16 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet16);
		}
		navigationSet16.add(k.FS_screenUp);

		s_commandTypesMap.put(k.FS_screenUp, cmdType_FS_screenUp);

		CommandType cmdType_FS_screenDown = new CommandType(k.FS_screenDown, 0);
		cmdType_FS_screenDown.addTag(k.FS_navigation);
		Set<k> navigationSet17 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet17 == null){
			navigationSet17 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet17);
		}
		navigationSet17.add(k.FS_screenDown);

		s_commandTypesMap.put(k.FS_screenDown, cmdType_FS_screenDown);

		CommandType cmdType_FS_screenRight = new CommandType(k.FS_screenRight, 0);
		cmdType_FS_screenRight.addTag(k.FS_navigation);
		Set<k> navigationSet18 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet18 == null){
			navigationSet18 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet18);
		}
		navigationSet18.add(k.FS_screenRight);

		s_commandTypesMap.put(k.FS_screenRight, cmdType_FS_screenRight);

		CommandType cmdType_FS_screenLeft = new CommandType(k.FS_screenLeft, 0);
		cmdType_FS_screenLeft.addTag(k.FS_navigation);
		Set<k> navigationSet19 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet19 == null){
			navigationSet19 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet19);
		}
		navigationSet19.add(k.FS_screenLeft);

		s_commandTypesMap.put(k.FS_screenLeft, cmdType_FS_screenLeft);

		// The plain annotation tools each use the toggleable flag alone. FS_bookmark already
		// created the FS_annotation set, so this lookup finds it. FS_note gets an icon but, unlike
		// FS_bookmark, no FS_mega tag.
		CommandType cmdType_FS_note = new CommandType(k.FS_note, CommandType.Property.toggleable.getInt());
		cmdType_FS_note.setImageResourceID(R.drawable.note_icon_toggleable);
		cmdType_FS_note.addTag(k.FS_annotation);
		Set<k> annotationSet1 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet1 == null){
			annotationSet1 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet1);
		}
		annotationSet1.add(k.FS_note);

		s_commandTypesMap.put(k.FS_note, cmdType_FS_note);

		// The WithColor variants combine four property ints: hasParameter, hasColorParameter,
		// allowMultipleInToolbar and toggleable. Bitwise OR is commutative, so the order the
		// properties are written in does not change the mask. FS_bookmarkWithColor below lists the
		// same four in another order and ends with the same int. None of these variants sets an
		// icon.
		CommandType cmdType_FS_noteWithColor = new CommandType(k.FS_noteWithColor, CommandType.Property.hasParameter.getInt() | CommandType.Property.hasColorParameter.getInt() | CommandType.Property.allowMultipleInToolbar.getInt() | CommandType.Property.toggleable.getInt());
		cmdType_FS_noteWithColor.addTag(k.FS_annotation);
		Set<k> annotationSet2 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet2 == null){
			annotationSet2 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet2);
		}
		annotationSet2.add(k.FS_noteWithColor);

		s_commandTypesMap.put(k.FS_noteWithColor, cmdType_FS_noteWithColor);

		// FS_pencil has an icon, but its colour variant below does not; the icon and the flag mask
		// are set independently for each descriptor.
		CommandType cmdType_FS_pencil = new CommandType(k.FS_pencil, CommandType.Property.toggleable.getInt());
		cmdType_FS_pencil.setImageResourceID(R.drawable.pencil_icon_toggleable);
		cmdType_FS_pencil.addTag(k.FS_annotation);
		Set<k> annotationSet3 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet3 == null){
			annotationSet3 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet3);
		}
		annotationSet3.add(k.FS_pencil);

		s_commandTypesMap.put(k.FS_pencil, cmdType_FS_pencil);

		// The pencil and line variants add usesAlpha and usesThickness to the four colour
		// properties, six in total. FS_lineWithColor below uses the same six. Every other
		// WithColor variant omits these two, so only the pencil and line descriptors carry them.
		CommandType cmdType_FS_pencilWithColor = new CommandType(k.FS_pencilWithColor, CommandType.Property.hasParameter.getInt() | CommandType.Property.hasColorParameter.getInt() | CommandType.Property.allowMultipleInToolbar.getInt() | CommandType.Property.usesAlpha.getInt() | CommandType.Property.usesThickness.getInt() | CommandType.Property.toggleable.getInt());
		cmdType_FS_pencilWithColor.addTag(k.FS_annotation);
		Set<k> annotationSet4 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet4 == null){
			annotationSet4 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet4);
		}
		annotationSet4.add(k.FS_pencilWithColor);

		s_commandTypesMap.put(k.FS_pencilWithColor, cmdType_FS_pencilWithColor);

		CommandType cmdType_FS_line = new CommandType(k.FS_line, CommandType.Property.toggleable.getInt());
		cmdType_FS_line.addTag(k.FS_annotation);
		Set<k> annotationSet5 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet5 == null){
			annotationSet5 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet5);
		}
		annotationSet5.add(k.FS_line);

		s_commandTypesMap.put(k.FS_line, cmdType_FS_line);

		// Same six-property mask as FS_pencilWithColor, so the two descriptors differ only by key.
		// The plain FS_line above has no icon, unlike FS_pencil.
		CommandType cmdType_FS_lineWithColor = new CommandType(k.FS_lineWithColor, CommandType.Property.hasParameter.getInt() | CommandType.Property.hasColorParameter.getInt() | CommandType.Property.allowMultipleInToolbar.getInt() | CommandType.Property.usesAlpha.getInt() | CommandType.Property.usesThickness.getInt() | CommandType.Property.toggleable.getInt());
		cmdType_FS_lineWithColor.addTag(k.FS_annotation);
		Set<k> annotationSet6 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet6 == null){
			annotationSet6 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet6);
		}
		annotationSet6.add(k.FS_lineWithColor);

		s_commandTypesMap.put(k.FS_lineWithColor, cmdType_FS_lineWithColor);

		// Same four properties as FS_noteWithColor, written with toggleable first; the resulting
		// int is identical. This colour variant is tagged FS_annotation only, while the plain
		// FS_bookmark also carries FS_mega.
		CommandType cmdType_FS_bookmarkWithColor = new CommandType(k.FS_bookmarkWithColor, CommandType.Property.toggleable.getInt() | CommandType.Property.hasParameter.getInt() | CommandType.Property.hasColorParameter.getInt() | CommandType.Property.allowMultipleInToolbar.getInt());
		cmdType_FS_bookmarkWithColor.addTag(k.FS_annotation);
		Set<k> annotationSet7 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet7 == null){
			annotationSet7 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet7);
		}
		annotationSet7.add(k.FS_bookmarkWithColor);

		s_commandTypesMap.put(k.FS_bookmarkWithColor, cmdType_FS_bookmarkWithColor);

		// Among the text-markup tools, FS_underline and FS_strikeout get the FS_mega tag but
		// FS_highlight does not, even though all three have icons and the toggleable flag.
		// getCommandsWithTag(k.FS_mega) therefore includes underline and strikeout but not
		// highlight.
		CommandType cmdType_FS_underline = new CommandType(k.FS_underline, CommandType.Property.toggleable.getInt());
		cmdType_FS_underline.setImageResourceID(R.drawable.underline_icon_toggleable);
		cmdType_FS_underline.addTag(k.FS_annotation);
		Set<k> annotationSet8 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet8 == null){
			annotationSet8 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet8);
		}
		annotationSet8.add(k.FS_underline);

		cmdType_FS_underline.addTag(k.FS_mega);
		Set<k> megaSet10 = s_commandTagsMap.get(k.FS_mega);
		if (megaSet10 == null){
			megaSet10 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_mega, megaSet10);
		}
		megaSet10.add(k.FS_underline);

		s_commandTypesMap.put(k.FS_underline, cmdType_FS_underline);

		CommandType cmdType_FS_underlineWithColor = new CommandType(k.FS_underlineWithColor, CommandType.Property.hasParameter.getInt() | CommandType.Property.hasColorParameter.getInt() | CommandType.Property.allowMultipleInToolbar.getInt() | CommandType.Property.toggleable.getInt());
		cmdType_FS_underlineWithColor.addTag(k.FS_annotation);
		Set<k> annotationSet9 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet9 == null){
			annotationSet9 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet9);
		}
		annotationSet9.add(k.FS_underlineWithColor);

		s_commandTypesMap.put(k.FS_underlineWithColor, cmdType_FS_underlineWithColor);

		// FS_highlight gets an icon and the toggleable flag like FS_underline, but only the
		// FS_annotation tag.
		CommandType cmdType_FS_highlight = new CommandType(k.FS_highlight, CommandType.Property.toggleable.getInt());
		cmdType_FS_highlight.setImageResourceID(R.drawable.highlighter_icon_toggleable);
		cmdType_FS_highlight.addTag(k.FS_annotation);
		Set<k> annotationSet10 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet10 == null){
			annotationSet10 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet10);
		}
		annotationSet10.add(k.FS_highlight);

		s_commandTypesMap.put(k.FS_highlight, cmdType_FS_highlight);

		CommandType cmdType_FS_highlightWithColor = new CommandType(k.FS_highlightWithColor, CommandType.Property.hasParameter.getInt() | CommandType.Property.hasColorParameter.getInt() | CommandType.Property.allowMultipleInToolbar.getInt() | CommandType.Property.toggleable.getInt());
		cmdType_FS_highlightWithColor.addTag(k.FS_annotation);
		Set<k> annotationSet11 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet11 == null){
			annotationSet11 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet11);
		}
		annotationSet11.add(k.FS_highlightWithColor);

		s_commandTypesMap.put(k.FS_highlightWithColor, cmdType_FS_highlightWithColor);

		CommandType cmdType_FS_strikeout = new CommandType(k.FS_strikeout, CommandType.Property.toggleable.getInt());
		cmdType_FS_strikeout.setImageResourceID(R.drawable.strikeout_icon_toggleable);
		cmdType_FS_strikeout.addTag(k.FS_annotation);
		Set<k> annotationSet12 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet12 == null){
			annotationSet12 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet12);
		}
		annotationSet12.add(k.FS_strikeout);

		cmdType_FS_strikeout.addTag(k.FS_mega);
		Set<k> megaSet11 = s_commandTagsMap.get(k.FS_mega);
		if (megaSet11 == null){
			megaSet11 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_mega, megaSet11);
		}
		megaSet11.add(k.FS_strikeout);

		s_commandTypesMap.put(k.FS_strikeout, cmdType_FS_strikeout);

		CommandType cmdType_FS_strikeoutWithColor = new CommandType(k.FS_strikeoutWithColor, CommandType.Property.hasParameter.getInt() | CommandType.Property.hasColorParameter.getInt() | CommandType.Property.allowMultipleInToolbar.getInt() | CommandType.Property.toggleable.getInt());
		cmdType_FS_strikeoutWithColor.addTag(k.FS_annotation);
		Set<k> annotationSet13 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet13 == null){
			annotationSet13 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet13);
		}
		annotationSet13.add(k.FS_strikeoutWithColor);

		s_commandTypesMap.put(k.FS_strikeoutWithColor, cmdType_FS_strikeoutWithColor);

		// FS_typewriter, like FS_stamp and FS_photo further down, is a plain toggleable annotation
		// tool with no icon and no FS_mega tag.
		CommandType cmdType_FS_typewriter = new CommandType(k.FS_typewriter, CommandType.Property.toggleable.getInt());
		cmdType_FS_typewriter.addTag(k.FS_annotation);
		Set<k> annotationSet14 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet14 == null){
			annotationSet14 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet14);
		}
		annotationSet14.add(k.FS_typewriter);

		s_commandTypesMap.put(k.FS_typewriter, cmdType_FS_typewriter);

		// Uses hasFontParameter where the colour variants use hasColorParameter, so this
		// descriptor carries hasParameter, hasFontParameter, allowMultipleInToolbar and
		// toggleable.
		CommandType cmdType_FS_typewriterWithFont = new CommandType(k.FS_typewriterWithFont, CommandType.Property.hasParameter.getInt() | CommandType.Property.hasFontParameter.getInt() | CommandType.Property.allowMultipleInToolbar.getInt() | CommandType.Property.toggleable.getInt());
		cmdType_FS_typewriterWithFont.addTag(k.FS_annotation);
		Set<k> annotationSet15 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet15 == null){
			annotationSet15 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet15);
		}
		annotationSet15.add(k.FS_typewriterWithFont);

		s_commandTypesMap.put(k.FS_typewriterWithFont, cmdType_FS_typewriterWithFont);

		// Same as FS_typewriterWithFont plus skipFontDisplay, five properties in all. It is the
		// only registration that passes skipFontDisplay.
		CommandType cmdType_FS_typewriterWithDate = new CommandType(k.FS_typewriterWithDate, CommandType.Property.hasParameter.getInt() | CommandType.Property.hasFontParameter.getInt() | CommandType.Property.skipFontDisplay.getInt() | CommandType.Property.allowMultipleInToolbar.getInt() | CommandType.Property.toggleable.getInt());
		cmdType_FS_typewriterWithDate.addTag(k.FS_annotation);
		Set<k> annotationSet16 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet16 == null){
			annotationSet16 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet16);
		}
		annotationSet16.add(k.FS_typewriterWithDate);

		s_commandTypesMap.put(k.FS_typewriterWithDate, cmdType_FS_typewriterWithDate);

		CommandType cmdType_FS_stamp = new CommandType(k.FS_stamp, CommandType.Property.toggleable.getInt());
		cmdType_FS_stamp.addTag(k.FS_annotation);
		Set<k> annotationSet17 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet17 == null){
			annotationSet17 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet17);
		}
		annotationSet17.add(k.FS_stamp);

		s_commandTypesMap.put(k.FS_stamp, cmdType_FS_stamp);

		// Image-parameter variant: hasImageParameter takes the place of a colour or font
		// parameter. FS_stampWithImage is the only command given hasImageParameter.
		CommandType cmdType_FS_stampWithImage = new CommandType(k.FS_stampWithImage, CommandType.Property.hasParameter.getInt() | CommandType.Property.hasImageParameter.getInt() | CommandType.Property.allowMultipleInToolbar.getInt() | CommandType.Property.toggleable.getInt());
		cmdType_FS_stampWithImage.addTag(k.FS_annotation);
		Set<k> annotationSet18 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet18 == null){
			annotationSet18 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet18);
		}
		annotationSet18.add(k.FS_stampWithImage);

		s_commandTypesMap.put(k.FS_stampWithImage, cmdType_FS_stampWithImage);

		CommandType cmdType_FS_photo = new CommandType(k.FS_photo, CommandType.Property.toggleable.getInt());
		cmdType_FS_photo.addTag(k.FS_annotation);
		Set<k> annotationSet19 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet19 == null){
			annotationSet19 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet19);
		}
		annotationSet19.add(k.FS_photo);

		s_commandTypesMap.put(k.FS_photo, cmdType_FS_photo);

		// FS_photoWithColor uses the four-property colour mask, not an image parameter, so it
		// differs from FS_stampWithImage even though both attach to a plain toggleable tool.
		CommandType cmdType_FS_photoWithColor = new CommandType(k.FS_photoWithColor, CommandType.Property.hasParameter.getInt() | CommandType.Property.hasColorParameter.getInt() | CommandType.Property.allowMultipleInToolbar.getInt() | CommandType.Property.toggleable.getInt());
		cmdType_FS_photoWithColor.addTag(k.FS_annotation);
		Set<k> annotationSet20 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet20 == null){
			annotationSet20 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet20);
		}
		annotationSet20.add(k.FS_photoWithColor);

		s_commandTypesMap.put(k.FS_photoWithColor, cmdType_FS_photoWithColor);

		// startsMediaSession appears only on FS_sound and FS_soundWithColor. Here it is combined
		// with toggleable alone; the next entry adds it to the four colour properties, giving five
		// properties there.
		CommandType cmdType_FS_sound = new CommandType(k.FS_sound, CommandType.Property.toggleable.getInt() | CommandType.Property.startsMediaSession.getInt());
		cmdType_FS_sound.addTag(k.FS_annotation);
		Set<k> annotationSet21 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet21 == null){
			annotationSet21 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet21);
		}
		annotationSet21.add(k.FS_sound);

		s_commandTypesMap.put(k.FS_sound, cmdType_FS_sound);

		CommandType cmdType_FS_soundWithColor = new CommandType(k.FS_soundWithColor, CommandType.Property.toggleable.getInt() | CommandType.Property.hasParameter.getInt() | CommandType.Property.hasColorParameter.getInt() | CommandType.Property.allowMultipleInToolbar.getInt() | CommandType.Property.startsMediaSession.getInt());
		cmdType_FS_soundWithColor.addTag(k.FS_annotation);
		Set<k> annotationSet22 = s_commandTagsMap.get(k.FS_annotation);
		if (annotationSet22 == null){
			annotationSet22 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_annotation, annotationSet22);
		}
		annotationSet22.add(k.FS_soundWithColor);

		s_commandTypesMap.put(k.FS_soundWithColor, cmdType_FS_soundWithColor);

		// First command tagged FS_utility; the get finds nothing, so this registration creates the
		// utility set. The entry has mask 0 and no icon.
		CommandType cmdType_FS_copyImage = new CommandType(k.FS_copyImage, 0);
		cmdType_FS_copyImage.addTag(k.FS_utility);
		Set<k> utilitySet = s_commandTagsMap.get(k.FS_utility);
		if (utilitySet == null){
			utilitySet = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_utility, utilitySet);
		}
		utilitySet.add(k.FS_copyImage);

		s_commandTypesMap.put(k.FS_copyImage, cmdType_FS_copyImage);

		// FS_fitToWidth and FS_fitToHeight both join FS_viewTag, the set created for FS_navigator
		// at the start. The view set grows from six keys to seven here, to eight with
		// FS_fitToHeight, and to nine with FS_toggleHorizontalScrollLock. Only the width variant
		// sets an icon.
		CommandType cmdType_FS_fitToWidth = new CommandType(k.FS_fitToWidth, 0);
		cmdType_FS_fitToWidth.setImageResourceID(R.drawable.fit_width_icon_toggleable);
		cmdType_FS_fitToWidth.addTag(k.FS_viewTag);
		Set<k> viewTagSet6 = s_commandTagsMap.get(k.FS_viewTag);
		if (viewTagSet6 == null){
			viewTagSet6 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_viewTag, viewTagSet6);
		}
		viewTagSet6.add(k.FS_fitToWidth);

		s_commandTypesMap.put(k.FS_fitToWidth, cmdType_FS_fitToWidth);

		CommandType cmdType_FS_fitToHeight = new CommandType(k.FS_fitToHeight, 0);
		cmdType_FS_fitToHeight.addTag(k.FS_viewTag);
		Set<k> viewTagSet7 = s_commandTagsMap.get(k.FS_viewTag);
		if (viewTagSet7 == null){
			viewTagSet7 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_viewTag, viewTagSet7);
		}
		viewTagSet7.add(k.FS_fitToHeight);

		s_commandTypesMap.put(k.FS_fitToHeight, cmdType_FS_fitToHeight);

		// FS_setMark and FS_returnToMark join the FS_navigation set with mask 0, bringing it to
		// twenty-two members. FS_gotoTextChunk near the end adds the last one.
		CommandType cmdType_FS_setMark = new CommandType(k.FS_setMark, 0);
		cmdType_FS_setMark.addTag(k.FS_navigation);
		Set<k> navigationSet20 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet20 == null){
			navigationSet20 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet20);
		}
		navigationSet20.add(k.FS_setMark);

		s_commandTypesMap.put(k.FS_setMark, cmdType_FS_setMark);

		CommandType cmdType_FS_returnToMark = new CommandType(k.FS_returnToMark, 0);
		cmdType_FS_returnToMark.addTag(k.FS_navigation);
		Set<k> navigationSet21 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet21 == null){
			navigationSet21 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet21);
		}
		navigationSet21.add(k.FS_returnToMark);

		s_commandTypesMap.put(k.FS_returnToMark, cmdType_FS_returnToMark);

		// Two tags on one command. The first is FS_excludeFromGood, whose set is created here
		// because this is the first command to carry it; the second is FS_utility. A key can sit
		// in several tag sets at once, so member counts summed over all tags exceed the number of
		// registered commands.
		CommandType cmdType_FS_webDownload = new CommandType(k.FS_webDownload, 0);
		cmdType_FS_webDownload.addTag(k.FS_excludeFromGood);
		Set<k> excludeFromGoodSet = s_commandTagsMap.get(k.FS_excludeFromGood);
		if (excludeFromGoodSet == null){
			excludeFromGoodSet = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_excludeFromGood, excludeFromGoodSet);
		}
		excludeFromGoodSet.add(k.FS_webDownload);

		cmdType_FS_webDownload.addTag(k.FS_utility);
		Set<k> utilitySet1 = s_commandTagsMap.get(k.FS_utility);
		if (utilitySet1 == null){
			utilitySet1 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_utility, utilitySet1);
		}
		utilitySet1.add(k.FS_webDownload);

		s_commandTypesMap.put(k.FS_webDownload, cmdType_FS_webDownload);

		// FS_present has mask 0, no icon and only the utility tag, so it appears in a utility tag
		// query and in no other.
		CommandType cmdType_FS_present = new CommandType(k.FS_present, 0);
		cmdType_FS_present.addTag(k.FS_utility);
		Set<k> utilitySet2 = s_commandTagsMap.get(k.FS_utility);
		if (utilitySet2 == null){
			utilitySet2 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_utility, utilitySet2);
		}
		utilitySet2.add(k.FS_present);

		s_commandTypesMap.put(k.FS_present, cmdType_FS_present);

		// The only entry tagged both FS_viewTag and FS_utility, so it appears in both tag queries.
		// It also has the toggleable flag and an icon.
		CommandType cmdType_FS_toggleHorizontalScrollLock = new CommandType(k.FS_toggleHorizontalScrollLock, CommandType.Property.toggleable.getInt());
		cmdType_FS_toggleHorizontalScrollLock.setImageResourceID(R.drawable.hscroll_lock_icon_toggleable);
		cmdType_FS_toggleHorizontalScrollLock.addTag(k.FS_viewTag);
		Set<k> viewTagSet8 = s_commandTagsMap.get(k.FS_viewTag);
		if (viewTagSet8 == null){
			viewTagSet8 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_viewTag, viewTagSet8);
		}
		viewTagSet8.add(k.FS_toggleHorizontalScrollLock);

		cmdType_FS_toggleHorizontalScrollLock.addTag(k.FS_utility);
		Set<k> utilitySet3 = s_commandTagsMap.get(k.FS_utility);
		if (utilitySet3 == null){
			utilitySet3 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_utility, utilitySet3);
		}
		utilitySet3.add(k.FS_toggleHorizontalScrollLock);

		s_commandTypesMap.put(k.FS_toggleHorizontalScrollLock, cmdType_FS_toggleHorizontalScrollLock);

		// Three tags on one command: FS_excludeFromGood, FS_document and FS_mega. FS_email creates
		// the FS_document set. The two summary email entries that follow carry the same three
		// tags, while FS_emailPage drops FS_mega.
		CommandType cmdType_FS_email = new CommandType(k.FS_email, 0);
		cmdType_FS_email.setImageResourceID(R.drawable.email_icon_toggleable);
		cmdType_FS_email.addTag(k.FS_excludeFromGood);
		Set<k> excludeFromGoodSet1 = s_commandTagsMap.get(k.FS_excludeFromGood);
		if (excludeFromGoodSet1 == null){
			excludeFromGoodSet1 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_excludeFromGood, excludeFromGoodSet1);
		}
		excludeFromGoodSet1.add(k.FS_email);

		cmdType_FS_email.addTag(k.FS_document);
		Set<k> documentSet = s_commandTagsMap.get(k.FS_document);
		if (documentSet == null){
			documentSet = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet);
		}
		documentSet.add(k.FS_email);

		cmdType_FS_email.addTag(k.FS_mega);
		Set<k> megaSet12 = s_commandTagsMap.get(k.FS_mega);
		if (megaSet12 == null){
			megaSet12 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_mega, megaSet12);
		}
		megaSet12.add(k.FS_email);

		s_commandTypesMap.put(k.FS_email, cmdType_FS_email);

		// The summary email commands repeat FS_email's three tags and set their own icons. Each
		// get-or-create check now finds the FS_excludeFromGood, FS_document and FS_mega sets
		// already present.
		CommandType cmdType_FS_emailAnnotSummaryWithPDF = new CommandType(k.FS_emailAnnotSummaryWithPDF, 0);
		cmdType_FS_emailAnnotSummaryWithPDF.setImageResourceID(R.drawable.email_annotsummary_withpdf_icon_toggleable);
		cmdType_FS_emailAnnotSummaryWithPDF.addTag(k.FS_excludeFromGood);
		Set<k> excludeFromGoodSet2 = s_commandTagsMap.get(k.FS_excludeFromGood);
		if (excludeFromGoodSet2 == null){
			excludeFromGoodSet2 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_excludeFromGood, excludeFromGoodSet2);
		}
		excludeFromGoodSet2.add(k.FS_emailAnnotSummaryWithPDF);

		cmdType_FS_emailAnnotSummaryWithPDF.addTag(k.FS_document);
		Set<k> documentSet1 = s_commandTagsMap.get(k.FS_document);
		if (documentSet1 == null){
			documentSet1 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet1);
		}
		documentSet1.add(k.FS_emailAnnotSummaryWithPDF);

		cmdType_FS_emailAnnotSummaryWithPDF.addTag(k.FS_mega);
		Set<k> megaSet13 = s_commandTagsMap.get(k.FS_mega);
		if (megaSet13 == null){
			megaSet13 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_mega, megaSet13);
		}
		megaSet13.add(k.FS_emailAnnotSummaryWithPDF);

		s_commandTypesMap.put(k.FS_emailAnnotSummaryWithPDF, cmdType_FS_emailAnnotSummaryWithPDF);

		CommandType cmdType_FS_emailAnnotSummary = new CommandType(k.FS_emailAnnotSummary, 0);
		cmdType_FS_emailAnnotSummary.setImageResourceID(R.drawable.email_annot_summary_icon_toggleable);
		cmdType_FS_emailAnnotSummary.addTag(k.FS_excludeFromGood);
		Set<k> excludeFromGoodSet3 = s_commandTagsMap.get(k.FS_excludeFromGood);
		if (excludeFromGoodSet3 == null){
			excludeFromGoodSet3 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_excludeFromGood, excludeFromGoodSet3);
		}
		excludeFromGoodSet3.add(k.FS_emailAnnotSummary);

		cmdType_FS_emailAnnotSummary.addTag(k.FS_document);
		Set<k> documentSet2 = s_commandTagsMap.get(k.FS_document);
		if (documentSet2 == null){
			documentSet2 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet2);
		}
		documentSet2.add(k.FS_emailAnnotSummary);

		cmdType_FS_emailAnnotSummary.addTag(k.FS_mega);
		Set<k> megaSet14 = s_commandTagsMap.get(k.FS_mega);
		if (megaSet14 == null){
			megaSet14 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_mega, megaSet14);
		}
		megaSet14.add(k.FS_emailAnnotSummary);

		s_commandTypesMap.put(k.FS_emailAnnotSummary, cmdType_FS_emailAnnotSummary);

		// Tagged FS_excludeFromGood and FS_document only, with no icon, so this command is absent
		// from getCommandsWithTag(k.FS_mega).
		CommandType cmdType_FS_emailPage = new CommandType(k.FS_emailPage, 0);
		cmdType_FS_emailPage.addTag(k.FS_excludeFromGood);
		Set<k> excludeFromGoodSet4 = s_commandTagsMap.get(k.FS_excludeFromGood);
		if (excludeFromGoodSet4 == null){
			excludeFromGoodSet4 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_excludeFromGood, excludeFromGoodSet4);
		}
		excludeFromGoodSet4.add(k.FS_emailPage);

		cmdType_FS_emailPage.addTag(k.FS_document);
		Set<k> documentSet3 = s_commandTagsMap.get(k.FS_document);
		if (documentSet3 == null){
			documentSet3 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet3);
		}
		documentSet3.add(k.FS_emailPage);

		s_commandTypesMap.put(k.FS_emailPage, cmdType_FS_emailPage);

		// FS_print and FS_printPage carry FS_document alone. Because they lack FS_excludeFromGood,
		// they stay out of that set, unlike the email commands.
		CommandType cmdType_FS_print = new CommandType(k.FS_print, 0);
		cmdType_FS_print.addTag(k.FS_document);
		Set<k> documentSet4 = s_commandTagsMap.get(k.FS_document);
		if (documentSet4 == null){
			documentSet4 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet4);
		}
		documentSet4.add(k.FS_print);

		s_commandTypesMap.put(k.FS_print, cmdType_FS_print);

		CommandType cmdType_FS_printPage = new CommandType(k.FS_printPage, 0);
		cmdType_FS_printPage.addTag(k.FS_document);
		Set<k> documentSet5 = s_commandTagsMap.get(k.FS_document);
		if (documentSet5 == null){
			documentSet5 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet5);
		}
		documentSet5.add(k.FS_printPage);

		s_commandTypesMap.put(k.FS_printPage, cmdType_FS_printPage);

		// With this entry and FS_openPDFInExternalApp, the FS_excludeFromGood set reaches its
		// final seven keys: FS_webDownload, the four email commands and these two.
		CommandType cmdType_FS_uploadToAccount = new CommandType(k.FS_uploadToAccount, 0);
		cmdType_FS_uploadToAccount.addTag(k.FS_excludeFromGood);
		Set<k> excludeFromGoodSet5 = s_commandTagsMap.get(k.FS_excludeFromGood);
		if (excludeFromGoodSet5 == null){
			excludeFromGoodSet5 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_excludeFromGood, excludeFromGoodSet5);
		}
		excludeFromGoodSet5.add(k.FS_uploadToAccount);

		cmdType_FS_uploadToAccount.addTag(k.FS_document);
		Set<k> documentSet6 = s_commandTagsMap.get(k.FS_document);
		if (documentSet6 == null){
			documentSet6 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet6);
		}
		documentSet6.add(k.FS_uploadToAccount);

		s_commandTypesMap.put(k.FS_uploadToAccount, cmdType_FS_uploadToAccount);

		CommandType cmdType_FS_openPDFInExternalApp = new CommandType(k.FS_openPDFInExternalApp, 0);
		cmdType_FS_openPDFInExternalApp.addTag(k.FS_excludeFromGood);
		Set<k> excludeFromGoodSet6 = s_commandTagsMap.get(k.FS_excludeFromGood);
		if (excludeFromGoodSet6 == null){
			excludeFromGoodSet6 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_excludeFromGood, excludeFromGoodSet6);
		}
		excludeFromGoodSet6.add(k.FS_openPDFInExternalApp);

		cmdType_FS_openPDFInExternalApp.addTag(k.FS_document);
		Set<k> documentSet7 = s_commandTagsMap.get(k.FS_document);
		if (documentSet7 == null){
			documentSet7 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet7);
		}
		documentSet7.add(k.FS_openPDFInExternalApp);

		s_commandTypesMap.put(k.FS_openPDFInExternalApp, cmdType_FS_openPDFInExternalApp);

		// FS_sendToGFE is the only command tagged FS_onlyGood. The set is created by this
		// registration, and getCommandsWithTag(k.FS_onlyGood) returns a one-element set.
		CommandType cmdType_FS_sendToGFE = new CommandType(k.FS_sendToGFE, 0);
		cmdType_FS_sendToGFE.addTag(k.FS_onlyGood);
		Set<k> onlyGoodSet = s_commandTagsMap.get(k.FS_onlyGood);
		if (onlyGoodSet == null){
			onlyGoodSet = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_onlyGood, onlyGoodSet);
		}
		onlyGoodSet.add(k.FS_sendToGFE);

		cmdType_FS_sendToGFE.addTag(k.FS_document);
		Set<k> documentSet8 = s_commandTagsMap.get(k.FS_document);
		if (documentSet8 == null){
			documentSet8 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet8);
		}
		documentSet8.add(k.FS_sendToGFE);

		s_commandTypesMap.put(k.FS_sendToGFE, cmdType_FS_sendToGFE);

		// The page-editing, rotation and reset commands that follow all use mask 0, no icon and
		// the FS_document tag alone. Each finds the existing document set, which ends with twenty
		// members after FS_resetMarkupOnCurrentPage.
		CommandType cmdType_FS_addPageAfter = new CommandType(k.FS_addPageAfter, 0);
		cmdType_FS_addPageAfter.addTag(k.FS_document);
		Set<k> documentSet9 = s_commandTagsMap.get(k.FS_document);
		if (documentSet9 == null){
			documentSet9 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet9);
		}
		documentSet9.add(k.FS_addPageAfter);

		s_commandTypesMap.put(k.FS_addPageAfter, cmdType_FS_addPageAfter);

		CommandType cmdType_FS_addPageBefore = new CommandType(k.FS_addPageBefore, 0);
		cmdType_FS_addPageBefore.addTag(k.FS_document);
		Set<k> documentSet10 = s_commandTagsMap.get(k.FS_document);
		if (documentSet10 == null){
			documentSet10 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet10);
		}
		documentSet10.add(k.FS_addPageBefore);

		s_commandTypesMap.put(k.FS_addPageBefore, cmdType_FS_addPageBefore);

		CommandType cmdType_FS_deletePage = new CommandType(k.FS_deletePage, 0);
		cmdType_FS_deletePage.addTag(k.FS_document);
		Set<k> documentSet11 = s_commandTagsMap.get(k.FS_document);
		if (documentSet11 == null){
			documentSet11 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet11);
		}
		documentSet11.add(k.FS_deletePage);

		s_commandTypesMap.put(k.FS_deletePage, cmdType_FS_deletePage);

		CommandType cmdType_FS_rotatePageClockwise = new CommandType(k.FS_rotatePageClockwise, 0);
		cmdType_FS_rotatePageClockwise.addTag(k.FS_document);
		Set<k> documentSet12 = s_commandTagsMap.get(k.FS_document);
		if (documentSet12 == null){
			documentSet12 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet12);
		}
		documentSet12.add(k.FS_rotatePageClockwise);

		s_commandTypesMap.put(k.FS_rotatePageClockwise, cmdType_FS_rotatePageClockwise);

		CommandType cmdType_FS_rotatePageCounterclockwise = new CommandType(k.FS_rotatePageCounterclockwise, 0);
		cmdType_FS_rotatePageCounterclockwise.addTag(k.FS_document);
		Set<k> documentSet13 = s_commandTagsMap.get(k.FS_document);
		if (documentSet13 == null){
			documentSet13 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet13);
		}
		documentSet13.add(k.FS_rotatePageCounterclockwise);

		s_commandTypesMap.put(k.FS_rotatePageCounterclockwise, cmdType_FS_rotatePageCounterclockwise);

		CommandType cmdType_FS_rotatePage180 = new CommandType(k.FS_rotatePage180, 0);
		cmdType_FS_rotatePage180.addTag(k.FS_document);
		Set<k> documentSet14 = s_commandTagsMap.get(k.FS_document);
		if (documentSet14 == null){
			documentSet14 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet14);
		}
		documentSet14.add(k.FS_rotatePage180);

		s_commandTypesMap.put(k.FS_rotatePage180, cmdType_FS_rotatePage180);

		CommandType cmdType_FS_rotateDocumentClockwise = new CommandType(k.FS_rotateDocumentClockwise, 0);
		cmdType_FS_rotateDocumentClockwise.addTag(k.FS_document);
		Set<k> documentSet15 = s_commandTagsMap.get(k.FS_document);
		if (documentSet15 == null){
			documentSet15 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet15);
		}
		documentSet15.add(k.FS_rotateDocumentClockwise);

		s_commandTypesMap.put(k.FS_rotateDocumentClockwise, cmdType_FS_rotateDocumentClockwise);

		CommandType cmdType_FS_rotateDocumentCounterclockwise = new CommandType(k.FS_rotateDocumentCounterclockwise, 0);
		cmdType_FS_rotateDocumentCounterclockwise.addTag(k.FS_document);
		Set<k> documentSet16 = s_commandTagsMap.get(k.FS_document);
		if (documentSet16 == null){
			documentSet16 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet16);
		}
		documentSet16.add(k.FS_rotateDocumentCounterclockwise);

		s_commandTypesMap.put(k.FS_rotateDocumentCounterclockwise, cmdType_FS_rotateDocumentCounterclockwise);

		CommandType cmdType_FS_rotateDocument180 = new CommandType(k.FS_rotateDocument180, 0);
		cmdType_FS_rotateDocument180.addTag(k.FS_document);
		Set<k> documentSet17 = s_commandTagsMap.get(k.FS_document);
		if (documentSet17 == null){
			documentSet17 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet17);
		}
		documentSet17.add(k.FS_rotateDocument180);

		s_commandTypesMap.put(k.FS_rotateDocument180, cmdType_FS_rotateDocument180);

		CommandType cmdType_FS_resetMarkup = new CommandType(k.FS_resetMarkup, 0);
		cmdType_FS_resetMarkup.addTag(k.FS_document);
		Set<k> documentSet18 = s_commandTagsMap.get(k.FS_document);
		if (documentSet18 == null){
			documentSet18 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet18);
		}
		documentSet18.add(k.FS_resetMarkup);

		s_commandTypesMap.put(k.FS_resetMarkup, cmdType_FS_resetMarkup);

		CommandType cmdType_FS_resetMarkupOnCurrentPage = new CommandType(k.FS_resetMarkupOnCurrentPage, 0);
		cmdType_FS_resetMarkupOnCurrentPage.addTag(k.FS_document);
		Set<k> documentSet19 = s_commandTagsMap.get(k.FS_document);
		if (documentSet19 == null){
			documentSet19 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_document, documentSet19);
		}
		documentSet19.add(k.FS_resetMarkupOnCurrentPage);

		s_commandTypesMap.put(k.FS_resetMarkupOnCurrentPage, cmdType_FS_resetMarkupOnCurrentPage);

		// FS_spacer, FS_halfSpacer and FS_divider carry only allowMultipleInToolbar: not
		// toggleable, no parameter. They sit in FS_utility alongside the other utility commands.
		CommandType cmdType_FS_spacer = new CommandType(k.FS_spacer, CommandType.Property.allowMultipleInToolbar.getInt());
		cmdType_FS_spacer.addTag(k.FS_utility);
		Set<k> utilitySet4 = s_commandTagsMap.get(k.FS_utility);
		if (utilitySet4 == null){
			utilitySet4 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_utility, utilitySet4);
		}
		utilitySet4.add(k.FS_spacer);

		s_commandTypesMap.put(k.FS_spacer, cmdType_FS_spacer);

		CommandType cmdType_FS_halfSpacer = new CommandType(k.FS_halfSpacer, CommandType.Property.allowMultipleInToolbar.getInt());
		cmdType_FS_halfSpacer.addTag(k.FS_utility);
		Set<k> utilitySet5 = s_commandTagsMap.get(k.FS_utility);
		if (utilitySet5 == null){
			utilitySet5 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_utility, utilitySet5);
		}
		utilitySet5.add(k.FS_halfSpacer);

		s_commandTypesMap.put(k.FS_halfSpacer, cmdType_FS_halfSpacer);

		CommandType cmdType_FS_divider = new CommandType(k.FS_divider, CommandType.Property.allowMultipleInToolbar.getInt());
		cmdType_FS_divider.addTag(k.FS_utility);
		Set<k> utilitySet6 = s_commandTagsMap.get(k.FS_utility);
		if (utilitySet6 == null){
			utilitySet6 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_utility, utilitySet6);
		}
		utilitySet6.add(k.FS_divider);

		s_commandTypesMap.put(k.FS_divider, cmdType_FS_divider);

		// Flagged excludeFromLibrary alone, yet still added to FS_utility. A utility tag query
		// therefore lists it, just as a navigation query lists the excluded FS_gotoPage.
		CommandType cmdType_FS_editToolbars = new CommandType(k.FS_editToolbars, CommandType.Property.excludeFromLibrary.getInt());
		cmdType_FS_editToolbars.addTag(k.FS_utility);
		Set<k> utilitySet7 = s_commandTagsMap.get(k.FS_utility);
		if (utilitySet7 == null){
			utilitySet7 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_utility, utilitySet7);
		}
		utilitySet7.add(k.FS_editToolbars);

		s_commandTypesMap.put(k.FS_editToolbars, cmdType_FS_editToolbars);

		// FS_mega is registered as a command here, with folder plus toggleable, an icon, and the
		// FS_utility tag, which makes it the ninth and last member of that set. It is not added to
		// its own FS_mega set, so getCommandsWithTag(k.FS_mega) never returns FS_mega itself.
		CommandType cmdType_FS_mega = new CommandType(k.FS_mega, CommandType.Property.folder.getInt() | CommandType.Property.toggleable.getInt());
		cmdType_FS_mega.setImageResourceID(R.drawable.mega_icon_toggleable);
		cmdType_FS_mega.addTag(k.FS_utility);
		Set<k> utilitySet8 = s_commandTagsMap.get(k.FS_utility);
		if (utilitySet8 == null){
			utilitySet8 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_utility, utilitySet8);
		}
		utilitySet8.add(k.FS_mega);

		s_commandTypesMap.put(k.FS_mega, cmdType_FS_mega);

		// From here through FS_dismissMegaToolbox, each descriptor goes straight into the forward
		// index with no tagging. getTypeForCommand and getAllCommands find these entries, but no
		// tag query ever returns them. Every entry in this run carries excludeFromLibrary.
		CommandType cmdType_FS_processPDFMetadata = new CommandType(k.FS_processPDFMetadata, CommandType.Property.excludeFromLibrary.getInt());
		s_commandTypesMap.put(k.FS_processPDFMetadata, cmdType_FS_processPDFMetadata);

		CommandType cmdType_FS_removePDFMetadata = new CommandType(k.FS_removePDFMetadata, CommandType.Property.excludeFromLibrary.getInt());
		s_commandTypesMap.put(k.FS_removePDFMetadata, cmdType_FS_removePDFMetadata);

		CommandType cmdType_FS_metadataProcessedReport = new CommandType(k.FS_metadataProcessedReport, CommandType.Property.excludeFromLibrary.getInt());
		s_commandTypesMap.put(k.FS_metadataProcessedReport, cmdType_FS_metadataProcessedReport);

		CommandType cmdType_FS_addPDFToFullLibraryIndex = new CommandType(k.FS_addPDFToFullLibraryIndex, CommandType.Property.excludeFromLibrary.getInt());
		s_commandTypesMap.put(k.FS_addPDFToFullLibraryIndex, cmdType_FS_addPDFToFullLibraryIndex);

		CommandType cmdType_FS_removePDFFromFullLibraryIndex = new CommandType(k.FS_removePDFFromFullLibraryIndex, CommandType.Property.excludeFromLibrary.getInt());
		s_commandTypesMap.put(k.FS_removePDFFromFullLibraryIndex, cmdType_FS_removePDFFromFullLibraryIndex);

		CommandType cmdType_FS_stripPDFAnnotations = new CommandType(k.FS_stripPDFAnnotations, CommandType.Property.excludeFromLibrary.getInt());
		s_commandTypesMap.put(k.FS_stripPDFAnnotations, cmdType_FS_stripPDFAnnotations);

		CommandType cmdType_FS_writePDFAnnotations = new CommandType(k.FS_writePDFAnnotations, CommandType.Property.excludeFromLibrary.getInt());
		s_commandTypesMap.put(k.FS_writePDFAnnotations, cmdType_FS_writePDFAnnotations);

		CommandType cmdType_FS_resetApplicationModel = new CommandType(k.FS_resetApplicationModel, CommandType.Property.excludeFromLibrary.getInt());
		s_commandTypesMap.put(k.FS_resetApplicationModel, cmdType_FS_resetApplicationModel);

		CommandType cmdType_FS_copyPDFToClipboard = new CommandType(k.FS_copyPDFToClipboard, CommandType.Property.excludeFromLibrary.getInt());
		s_commandTypesMap.put(k.FS_copyPDFToClipboard, cmdType_FS_copyPDFToClipboard);

		CommandType cmdType_FS_uploadPDF = new CommandType(k.FS_uploadPDF, CommandType.Property.excludeFromLibrary.getInt());
		s_commandTypesMap.put(k.FS_uploadPDF, cmdType_FS_uploadPDF);

		CommandType cmdType_FS_uploadNewAnnos = new CommandType(k.FS_uploadNewAnnos, CommandType.Property.excludeFromLibrary.getInt());
		s_commandTypesMap.put(k.FS_uploadNewAnnos, cmdType_FS_uploadNewAnnos);

		CommandType cmdType_FS_downloadNewFiles = new CommandType(k.FS_downloadNewFiles, CommandType.Property.excludeFromLibrary.getInt());
		s_commandTypesMap.put(k.FS_downloadNewFiles, cmdType_FS_downloadNewFiles);

		CommandType cmdType_FS_copyAnnotSummary = new CommandType(k.FS_copyAnnotSummary, CommandType.Property.excludeFromLibrary.getInt());
		s_commandTypesMap.put(k.FS_copyAnnotSummary, cmdType_FS_copyAnnotSummary);

		CommandType cmdType_FS_viz = new CommandType(k.FS_viz, CommandType.Property.excludeFromLibrary.getInt());
		s_commandTypesMap.put(k.FS_viz, cmdType_FS_viz);

		// The entries from FS_showSearchHit to FS_dismissMegaToolbox add hasParameter to
		// excludeFromLibrary. That is the same two-property mask as FS_gotoPage, but unlike it
		// they receive no tag.
		CommandType cmdType_FS_showSearchHit = new CommandType(k.FS_showSearchHit, CommandType.Property.excludeFromLibrary.getInt() | CommandType.Property.hasParameter.getInt());
		s_commandTypesMap.put(k.FS_showSearchHit, cmdType_FS_showSearchHit);

		CommandType cmdType_FS_searchHitTapped = new CommandType(k.FS_searchHitTapped, CommandType.Property.excludeFromLibrary.getInt() | CommandType.Property.hasParameter.getInt());
		s_commandTypesMap.put(k.FS_searchHitTapped, cmdType_FS_searchHitTapped);

		CommandType cmdType_FS_scrollViewTapped = new CommandType(k.FS_scrollViewTapped, CommandType.Property.excludeFromLibrary.getInt() | CommandType.Property.hasParameter.getInt());
		s_commandTypesMap.put(k.FS_scrollViewTapped, cmdType_FS_scrollViewTapped);

		CommandType cmdType_FS_scrollChangedPage = new CommandType(k.FS_scrollChangedPage, CommandType.Property.excludeFromLibrary.getInt() | CommandType.Property.hasParameter.getInt());
		s_commandTypesMap.put(k.FS_scrollChangedPage, cmdType_FS_scrollChangedPage);

		CommandType cmdType_FS_setPageMode = new CommandType(k.FS_setPageMode, CommandType.Property.excludeFromLibrary.getInt() | CommandType.Property.hasParameter.getInt());
		s_commandTypesMap.put(k.FS_setPageMode, cmdType_FS_setPageMode);

		CommandType cmdType_FS_dismissMegaToolbox = new CommandType(k.FS_dismissMegaToolbox, CommandType.Property.excludeFromLibrary.getInt() | CommandType.Property.hasParameter.getInt());
		s_commandTypesMap.put(k.FS_dismissMegaToolbox, cmdType_FS_dismissMegaToolbox);

		// Same two-property mask as the untagged entries above, but this one is added to
		// FS_navigation, completing that set at twenty-three keys. It is the only command after
		// FS_mega to receive a tag.
		CommandType cmdType_FS_gotoTextChunk = new CommandType(k.FS_gotoTextChunk, CommandType.Property.excludeFromLibrary.getInt() | CommandType.Property.hasParameter.getInt());
		cmdType_FS_gotoTextChunk.addTag(k.FS_navigation);
		Set<k> navigationSet22 = s_commandTagsMap.get(k.FS_navigation);
		if (navigationSet22 == null){
			navigationSet22 = new TreeSet<k>();
			s_commandTagsMap.put(k.FS_navigation, navigationSet22);
		}
		navigationSet22.add(k.FS_gotoTextChunk);

		s_commandTypesMap.put(k.FS_gotoTextChunk, cmdType_FS_gotoTextChunk);

		// FS_readModeStarted and FS_readModeEnded are registered with mask 0 and no tags; unlike
		// the run above, they do not carry excludeFromLibrary. They appear in getAllCommands and
		// getTypeForCommand but in no tag query.
		CommandType cmdType_FS_readModeStarted = new CommandType(k.FS_readModeStarted, 0);
		s_commandTypesMap.put(k.FS_readModeStarted, cmdType_FS_readModeStarted);

		CommandType cmdType_FS_readModeEnded = new CommandType(k.FS_readModeEnded, 0);
		s_commandTypesMap.put(k.FS_readModeEnded, cmdType_FS_readModeEnded);

	}
}
