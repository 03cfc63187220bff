/*
 * Defines a fixed set of named constants, each with its own integer key, and converts between a
 * constant, its name without the "FS_" prefix, its key and optional localized display text. When
 * the class initializes, the static block runs after every constant exists and fills a
 * key-to-constant map, which fixedStringForIntKey then reads. fixedStringForString and toString
 * convert by name and need no map. getLocalizedString asks getLocalizableResourceID for a string
 * resource id, then either formats that resource through the Android Context or falls back to the
 * bare name. No shown code writes the map after class initialization.
 */
package com.eldator.fixedStrings;

import android.content.Context;

import com.rendavan.iannotate.R;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Each constant has two forms. Its string form is the name minus the "FS_" prefix, through
 * toString and fixedStringForString. Its integer form is the key passed to the constructor,
 * through getKey and fixedStringForIntKey. The int lookup goes through the key and never the
 * ordinal. Constants can therefore be reordered or inserted without changing what a given key
 * resolves to, but changing a number does change it. The switch in getLocalizableResourceID
 * attaches localized text to a subset of the constants.
 */
public enum k {
	/**
	 * Key 0 resolves to this constant through fixedStringForIntKey rather than to null. It has no
	 * localized string, so getLocalizedString returns "INVALID" for it.
	 */
	FS_INVALID(0),
	/**
	 * Key 1 starts a run with no gaps up to key 138, so every key in 1..138 resolves through
	 * fixedStringForIntKey. FS_stamp itself has no case in the resource switch, so its localized
	 * text is just "stamp".
	 */
	FS_stamp(1),
	FS_buttonCommand(2),
	FS_highlighted(3),
	FS_disabled(4),
	FS_helpTopic(5),
	/**
	 * Keys 6 through 33 each have a case in getLocalizableResourceID. That makes this the first
	 * run of constants whose display text comes from resources and not from the constant name.
	 */
	FS_red(6),
	FS_orange(7),
	FS_yellow(8),
	FS_green(9),
	FS_blue(10),
	FS_purple(11),
	FS_cyan(12),
	FS_magenta(13),
	FS_brown(14),
	FS_white(15),
	FS_lightGray(16),
	FS_darkGray(17),
	FS_black(18),
	FS_customColor(19),
	FS_customColorSwatch(20),
	FS_colorInHex(21),
	FS_redComponent(22),
	FS_greenComponent(23),
	FS_blueComponent(24),
	FS_gradient(25),
	FS_saturation(26),
	FS_brightness(27),
	FS_thickness(28),
	FS_colormap(29),
	FS_alphaSlider(30),
	FS_buttonSizeSlider(31),
	FS_toolbarButtonAdded(32),
	FS_toolbarButtonRemoved(33),
	/**
	 * FS_horizontal and FS_vertical sit between two localized runs, keys 6 to 33 and 36 to 41, but
	 * have no case themselves, so getLocalizedString returns "horizontal" and "vertical".
	 */
	FS_horizontal(34),
	FS_vertical(35),
	FS_rotate(36),
	FS_grabber(37),
	FS_expand(38),
	FS_showRolodex(39),
	FS_hideRolodex(40),
	FS_collapse(41),
	/**
	 * Between keys 42 and 55, FS_editActiveToolbar at 50 is the only constant with a resource. The
	 * trash, background, arrow and segment constants all take the default branch and display their
	 * bare names.
	 */
	FS_trash(42),
	FS_collapsedRolodexBg(43),
	FS_expandedRolodexBg(44),
	FS_popoverBg(45),
	FS_popoverArrowUp(46),
	FS_popoverArrowLeft(47),
	FS_popoverArrowDown(48),
	FS_popoverArrowRight(49),
	FS_editActiveToolbar(50),
	FS_activeToolbarBg(51),
	/**
	 * FS_grey uses a different spelling from FS_lightGray and FS_darkGray. Name matching is exact,
	 * so fixedStringForString("gray") throws and never resolves to FS_grey.
	 */
	FS_grey(52),
	FS_segmentLeft(53),
	FS_segmentMid(54),
	FS_segmentRight(55),
	/**
	 * FS_AA and the FS_AA-prefixed constants after it fill the keys 56 to 70 with no gap. None of
	 * them has a localized string.
	 */
	FS_AA(56),
	FS_AAAnnotateApplication(57),
	FS_AAAnnotateInterface(58),
	FS_AAFileManagerState(59),
	FS_AAAnnotateSettings(60),
	FS_AATab(61),
	FS_AAAccountType(62),
	FS_AARemoteAccount(63),
	FS_AAThumbnailState(64),
	FS_AAPDFData(65),
	FS_AAPDFFolderData(66),
	FS_AAInkParameter(67),
	FS_AAFontParameter(68),
	FS_AAUploadParameter(69),
	FS_AAPageParameter(70),
	FS_dropbox(71),
	FS_googleDocs(72),
	FS_testFileService(73),
	FS_APS(74),
	FS_webDAV(75),
	FS_webURL(76),
	/**
	 * Converting any constant to text with toString and back with fixedStringForString gives the
	 * same constant. For example, FS_idle becomes "idle", which resolves back to FS_idle at key
	 * 77.
	 */
	FS_idle(77),
	FS_drawing(78),
	FS_crashedWhileDrawing(79),
	FS_theInterface(80),
	FS_settings(81),
	FS_tabs(82),
	FS_toolbarSet(83),
	FS_activeTab(84),
	FS_folder(85),
	FS_searchMode(86),
	FS_usingFilter(87),
	FS_filterMode(88),
	FS_sort(89),
	FS_filterTerm(90),
	FS_filterType(91),
	FS_folderMode(92),
	FS_folderBaseFolder(93),
	FS_customColors(94),
	FS_savedToolbars(95),
	FS_pdfPath(96),
	FS_layout(97),
	FS_document(98),
	FS_accountType(99),
	/**
	 * Keys 99 to 138 belong to field-style names with no localized text. Passed to
	 * getLocalizedString, one of them takes the assert path and returns its name, so FS_pageCount
	 * yields "pageCount".
	 */
	FS_name(100),
	FS_login(101),
	FS_password(102),
	FS_baseURL(103),
	FS_token(104),
	FS_tokenSecret(105),
	FS_filename(106),
	FS_checksum(107),
	FS_displayName(108),
	FS_notes(109),
	FS_encrypted(110),
	FS_passwordSaved(111),
	FS_corrupt(112),
	FS_pageCount(113),
	FS_metadataProcessed(114),
	FS_metadataWarningLevel(115),
	FS_metadataReport(116),
	FS_addedToFullLibraryIndex(117),
	FS_hasUserAnnotations(118),
	FS_hasNewUserAnnotations(119),
	FS_uploadDate(120),
	FS_lastModified(121),
	FS_lastViewed(122),
	FS_hasIndexedText(123),
	FS_favorite(124),
	FS_uploadedToARS(125),
	FS_annotationsWrittenToDisk(126),
	FS_sourceAccount(127),
	FS_sourceId(128),
	FS_sourceDigest(129),
	FS_uploadedToAccount(130),
	FS_thumbnailPage(131),
	FS_thumbnailState(132),
	FS_permissions(133),
	FS_markedForDownload(134),
	FS_relativePath(135),
	FS_numberOfPDFFilesAtThisLevel(136),
	FS_numberOfPDFFilesInChildren(137),
	FS_color(138),
	/**
	 * Keys are not contiguous. 139 is skipped before this constant, and there are further gaps,
	 * such as 236 to 238 and 305. A lookup of a skipped key returns null.
	 */
	FS_family(140),
	FS_face(141),
	FS_justification(142),
	FS_size(143),
	FS_pdf(144),
	FS_targetAccount(145),
	FS_pageIndex(146),
	/**
	 * fixedStringForIntKey(147) returns FS_APA and fixedStringForIntKey(187) returns
	 * FS_APASearchRequest. Every key between them is taken, so no lookup in that range returns
	 * null.
	 */
	FS_APA(147),
	FS_APARGBColor(148),
	FS_APACMYKColor(149),
	FS_APABWColor(150),
	FS_APAColorType(151),
	FS_APAColor(152),
	FS_APAPDFObjectIDType(153),
	FS_APAPDFObject(154),
	FS_APAAnnotation(155),
	FS_APABookmark(156),
	FS_APADestinationFitType(157),
	FS_APAInternalDestination(158),
	FS_APADestination(159),
	FS_APALink(160),
	FS_APAOutlineElement(161),
	FS_APAMarkupAnnotation(162),
	FS_APATextIconName(163),
	FS_APAText(164),
	FS_APALocation(165),
	FS_APAPath(166),
	FS_APALineEndingStyle(167),
	FS_APALine(168),
	FS_APATextMarkupType(169),
	FS_APATextArea(170),
	FS_APATextMarkup(171),
	FS_APAInk(172),
	FS_APASquare(173),
	FS_APACircle(174),
	FS_APACaret(175),
	FS_APAFileAttachmentIcon(176),
	FS_APAFileAttachment(177),
	FS_APASoundEncoding(178),
	FS_APASoundIcon(179),
	FS_APASoundDescription(180),
	FS_APASound(181),
	FS_APATransformableMarkupAnnotation(182),
	FS_APAStamp(183),
	FS_APAFreeTextJustification(184),
	FS_APAFreeText(185),
	FS_APASearchResult(186),
	FS_APASearchRequest(187),
	FS_RGB(188),
	FS_CMYK(189),
	FS_BW(190),
	FS_DirectIndex(191),
	FS_Indirect(192),
	/**
	 * All keys from 140 through 235 are taken, so every int in that range resolves to a constant.
	 */
	FS_XYZ(193),
	FS_Fit(194),
	FS_FitH(195),
	FS_FitV(196),
	FS_FitB(197),
	FS_FitBH(198),
	FS_FitBV(199),
	FS_FitR(200),
	FS_Comment(201),
	FS_Key(202),
	/**
	 * FS_Note and FS_note are separate constants with separate keys, as are pairs like
	 * FS_Highlight and FS_highlight or FS_b and FS_B. Both string conversions are case-sensitive,
	 * so "Note" and "note" resolve to different constants.
	 */
	FS_Note(203),
	FS_Help(204),
	FS_NewParagraph(205),
	FS_Paragraph(206),
	FS_Insert(207),
	/**
	 * toString gives "None", and fixedStringForString("None") returns this constant. A lookup that
	 * succeeds on "None" is therefore not a not-found signal. That role belongs to the exception
	 * from valueOf.
	 */
	FS_None(208),
	FS_Square(209),
	FS_Circle(210),
	FS_Diamond(211),
	FS_OpenArrow(212),
	FS_ClosedArrow(213),
	FS_Butt(214),
	FS_ROpenArrow(215),
	FS_RClosedArrow(216),
	FS_Slash(217),
	FS_Highlight(218),
	FS_Underline(219),
	FS_StrikeOut(220),
	FS_PushPin(221),
	FS_Paperclip(222),
	FS_Tag(223),
	FS_Graph(224),
	FS_Photo(225),
	FS_Sound(226),
	FS_Raw(227),
	FS_Signed(228),
	FS_MuLaw(229),
	FS_ALaw(230),
	FS_Speaker(231),
	FS_Mic(232),
	FS_Left(233),
	FS_Right(234),
	FS_Center(235),
	/**
	 * After this constant, keys 240 to 242, 244, 252, 257 and 262 are also unused, so
	 * fixedStringForIntKey returns null for each of them.
	 */
	FS_alpha(239),
	/**
	 * FS_key here and FS_Key at 202 are distinct constants. toString yields "key" and "Key", and
	 * fixedStringForString maps each text back only to its own constant.
	 */
	FS_key(243),
	FS_colorType(245),
	FS_rgbColor(246),
	FS_cmykColor(247),
	FS_bwColor(248),
	FS_objectIDType(249),
	FS_pdfObjectID(250),
	FS_pdfObjectGeneration(251),
	FS_page(253),
	FS_rect(254),
	FS_creator(255),
	FS_flags(256),
	FS_appearanceStreamAsPDF(258),
	FS_importedAppearanceStream(259),
	FS_dirty(260),
	FS_deleted(261),
	FS_fitType(263),
	FS_topLeftPt(264),
	FS_bottomRightPt(265),
	FS_url(266),
	FS_internalSpot(267),
	FS_destination(268),
	FS_title(269),
	FS_isRoot(270),
	FS_children(271),
	FS_subject(272),
	FS_creationStamp(273),
	FS_contents(274),
	FS_popupVisible(275),
	FS_iconName(276),
	FS_open(277),
	FS_location(278),
	FS_points(279),
	FS_linePoint1(280),
	FS_lineEnding1(281),
	FS_linePoint2(282),
	FS_lineEnding2(283),
	FS_penWidth(284),
	FS_area(285),
	FS_textType(286),
	FS_areas(287),
	FS_markupText(288),
	FS_paths(289),
	FS_fileName(290),
	FS_description(291),
	FS_fileType(292),
	FS_fileData(293),
	FS_samplingRate(294),
	FS_channels(295),
	FS_bitsPerSamplePerChannel(296),
	FS_encodingFormat(297),
	FS_compressionFormat(298),
	FS_compressionParameters(299),
	FS_soundData(300),
	FS_soundDescription(301),
	FS_transform(302),
	FS_originalRect(303),
	FS_identifier(304),
	FS_fontName(306),
	FS_fontSize(307),
	FS_borderWidth(308),
	FS_rectDifferenceX1(309),
	FS_rectDifferenceY1(310),
	FS_rectDifferenceX2(311),
	FS_rectDifferenceY2(312),
	FS_numCalloutPoints(313),
	FS_calloutLinePoint1(314),
	FS_calloutLinePoint2(315),
	FS_calloutLinePoint3(316),
	FS_calloutLineEnding(317),
	FS_matchedText(318),
	/**
	 * Key 319 is unused, as are 339, 348, 352 and 353 further on. fixedStringForIntKey returns
	 * null for each of them.
	 */
	FS_context(320),
	FS_indexOfMatchInContext(321),
	FS_bounds(322),
	FS_annotation(323),
	FS_query(324),
	FS_basePage(325),
	FS_baseLocation(326),
	FS_queryIsRegularExpression(327),
	FS_searchAnnotations(328),
	FS_cancel(329),
	FS_searchResultsCapped(330),
	FS_results(331),
	FS_resultsLock(332),
	FS_resultIndex(333),
	FS_inProgress(334),
	FS_delegate(335),
	FS_API(336),
	FS_APIDocumentInformation(337),
	FS_APIStampImage(338),
	FS_documentIdentifier(340),
	FS_changeIdentifier(341),
	FS_isProcessed(342),
	FS_hasText(343),
	FS_processingSource(344),
	FS_processingStamp(345),
	FS_importingAnnotationStamp(346),
	FS_importingOutlineStamp(347),
	FS_permissionsSet(349),
	FS_annotationsDirty(350),
	FS_documentLanguage(351),
	FS_APP(354),
	FS_APPOperator(355),
	FS_unknownOp(356),
	/**
	 * FS_b, FS_B, FS_bstar and FS_Bstar are four separate constants. Only exact case decides
	 * between them, so "b" resolves to key 357 and "B" to key 358.
	 */
	FS_b(357),
	FS_B(358),
	FS_bstar(359),
	FS_Bstar(360),
	FS_BDC(361),
	FS_BI(362),
	FS_BMC(363),
	FS_BT(364),
	FS_BX(365),
	FS_c(366),
	FS_cm(367),
	FS_CS(368),
	FS_cs(369),
	FS_d(370),
	FS_d0(371),
	FS_d1(372),
	FS_Do(373),
	FS_DP(374),
	FS_EI(375),
	FS_EMC(376),
	FS_ET(377),
	FS_EX(378),
	FS_f(379),
	FS_F(380),
	FS_fstar(381),
	FS_G(382),
	FS_g(383),
	FS_gs(384),
	FS_h(385),
	FS_i(386),
	FS_ID(387),
	FS_j(388),
	FS_J(389),
	FS_K(390),
	/**
	 * Keys 354 through 483 form one unbroken run, so every int in it resolves. None of these
	 * constants has a case in getLocalizableResourceID.
	 */
	FS_k(391),
	FS_l(392),
	FS_m(393),
	FS_M(394),
	FS_MP(395),
	FS_n(396),
	FS_q(397),
	FS_Q(398),
	FS_re(399),
	FS_RG(400),
	FS_rg(401),
	FS_ri(402),
	FS_s(403),
	FS_S(404),
	FS_SC(405),
	FS_sc(406),
	FS_SCN(407),
	FS_scn(408),
	FS_sh(409),
	FS_Tstar(410),
	FS_Tc(411),
	FS_Td(412),
	FS_TD(413),
	FS_Tf(414),
	FS_Tj(415),
	FS_TJ(416),
	FS_TL(417),
	FS_Tm(418),
	FS_Tr(419),
	FS_Ts(420),
	FS_Tw(421),
	FS_Tz(422),
	FS_v(423),
	FS_w(424),
	FS_W(425),
	FS_Wstar(426),
	FS_y(427),
	FS_tick(428),
	FS_quote(429),
	FS_APV(430),
	FS_APVLayoutData(431),
	FS_APVViewOptions(432),
	FS_pageSpacing(433),
	FS_pageToViewScale(434),
	FS_singlePageModePageIndex(435),
	FS_viewOffset(436),
	FS_horizontalNavigationLocked(437),
	FS_lockOffset(438),
	FS_isFitToWidth(439),
	FS_isFitToHeight(440),
	FS_initialized(441),
	FS_numPages(442),
	FS_unscaledContentSize(443),
	FS_unscaledUnionOfPageSizes(444),
	FS_unscaledRectIndex(445),
	FS_visiblePageStart(446),
	FS_visiblePageCount(447),
	FS_unscaledRects(448),
	FS_hostViewOffset(449),
	FS_showBookmarks(450),
	FS_showLinks(451),
	FS_showPageLocator(452),
	FS_showPageNumber(453),
	FS_horizontalScrollLocked(454),
	FS_softScrollLock(455),
	FS_showAnnotations(456),
	FS_autoPopup(457),
	FS_disableNoncontiguousMarkup(458),
	FS_singlePageMode(459),
	FS_slideToChangePages(460),
	FS_regexpSearch(461),
	FS_disableSelectionMenuController(462),
	FS_enableSelectionLookup(463),
	FS_minZoomScale(464),
	FS_maxZoomScale(465),
	FS_wristHeuristic(466),
	FS_toolbarInterface(467),
	FS_voiceOverAutoAdvancesPages(468),
	FS_autofadePageLocator(469),
	FS_lockdownMode(470),
	FS_sharingDisabled(471),
	FS_AU(472),
	FS_AUColor(473),
	FS_AUToolbarSet(474),
	FS_AUToolbar(475),
	FS_AUToolbarLayout(476),
	FS_AUDockPosition(477),
	FS_AUToolbarItem(478),
	FS_left(479),
	FS_right(480),
	FS_top(481),
	FS_bottom(482),
	FS_float(483),
	/**
	 * Keys 484 to 487 are unused. After this constant, 493, 495, 496 and 506 are skipped as well.
	 */
	FS_toolbars(488),
	FS_layoutCornerSpacing(489),
	FS_activeToolbar(490),
	FS_items(491),
	FS_dock(492),
	FS_editMode(494),
	FS_buttonSize(497),
	FS_buttonMargins(498),
	FS_command(499),
	FS_parameter(500),
	FS_isDragging(501),
	/**
	 * From this constant through FS_saving, keys 502 to 590, every constant has a case, so none of
	 * them reaches the name fallback. Names with underscores still round-trip: toString gives
	 * "app_name", and fixedStringForString("app_name") rebuilds "FS_app_name".
	 */
	FS_app_name(502),
	FS_version_string(503),
	FS_menu_reset(504),
	FS_close(505),
	FS_main_no_items(507),
	FS_checkbox_text(508),
	FS_no(509),
	FS_searchPageStatus(510),
	FS_searchHitsStatus(511),
	FS_searchDefaultStatus(512),
	FS_noAnnotation(513),
	FS_noOutline(514),
	FS_noSearchresult(515),
	FS_pdfSearchCancelled(516),
	FS_navOutlinePanelBack(517),
	FS_inkAnnotation(518),
	FS_outlines(519),
	FS_failToImportPdfFromUri(520),
	FS_failToImportPdfTryAgain(521),
	FS_failToOpenPdf(522),
	FS_failToDisplayPdf(523),
	FS_fileInvalidMessage(524),
	FS_passwordDialogTextEntry(525),
	FS_protectedDocumentWarningTitle(526),
	FS_protectedDocumentWarningMessage(527),
	FS_readOnlyDocumentWarningTitle(528),
	FS_readOnlyDocumentWarningMessage(529),
	FS_failedImportWarningTitle(530),
	FS_failedImportWarningMessage(531),
	FS_failedWritebackWarningTitle(532),
	FS_failedWritebackWarningMessage(533),
	FS_failedBoxUploadWarningTitle(534),
	FS_failedBoxUploadWarningMessage(535),
	FS_goToPageDialogTextEntry(536),
	FS_invalidPageWarningDialogTextMessage(537),
	FS_dialogTextEntry(538),
	FS_dialogOK(539),
	FS_dialogCancel(540),
	FS_activityLauncher(541),
	FS_titleiAnnotate(542),
	FS_titleLibrary(543),
	FS_menuLibrary(544),
	FS_menuEmail(545),
	FS_menuAbout(546),
	FS_menuSinglePageMode(547),
	FS_menuContinuousPageMode(548),
	FS_fileExplorerDialogTitle(549),
	FS_fileExplorerDialogOK(550),
	FS_fileExplorerDialogCancel(551),
	FS_libraryTabIAPDFs(552),
	FS_libraryTabRecentFiles(553),
	FS_libraryTabAllFiles(554),
	FS_pdfFilePath(555),
	FS_pdfFilePassword(556),
	FS_recentPreferencesFile(557),
	FS_defaultiAnnotateFolder(558),
	FS_gettingStarted(559),
	FS_alertDialogEntryText(560),
	FS_renameDialogEntryText(561),
	FS_deleteDialogWarningMessage(562),
	FS_contextMenuCopytoiA(563),
	FS_contextMenuMovetoiA(564),
	FS_contextMenuCopyto(565),
	FS_contextMenuMoveto(566),
	FS_contextMenuEmail(567),
	FS_contextMenuDelete(568),
	FS_contextMenuRename(569),
	FS_ribbonDoneButton(570),
	FS_markedUpUsingiAA(571),
	FS_sentFromiAA(572),
	FS_noAnnotationFound(573),
	FS_annotationSummaryFor(574),
	FS_pageNO(575),
	FS_annoContent(576),
	FS_annoComment(577),
	FS_noColorFound(578),
	FS_boxCloseDialogTitle(579),
	FS_boxCloseDialogMessage(580),
	FS_saveToBox(581),
	FS_discardBoxChanges(582),
	FS_saveAsToBox(583),
	FS_confirmDiscardAnnosTitle(584),
	FS_confirmDiscardBoxAnnosMessage(585),
	FS_maxTabsAlertMessage(586),
	FS_deleteAnnoDialogWarningMessage(587),
	FS_oneCloudData(588),
	FS_openReadOnly(589),
	FS_saving(590),
	/**
	 * Keys 591 to 599 have no case. getLocalizedString returns their names, so this constant
	 * yields "ActivityOnPauseNotification".
	 */
	FS_ActivityOnPauseNotification(591),
	FS_ActivityChangedNotification(592),
	FS_SearchPanelUpdatedNotification(593),
	FS_PresentationStatusChangedNotification(594),
	FS_PDFViewControllerLayoutChangedNotification(595),
	FS_PDFViewControllerPageChangedNotification(596),
	FS_PDFViewControllerStateUpdatedNotification(597),
	FS_PDFViewControllerMarkSetNotification(598),
	FS_AnnotationToolChangeNotification(599),
	/**
	 * FS_navigator has a resource, but FS_viewTag right after it does not and displays "viewTag".
	 */
	FS_navigator(600),
	FS_viewTag(601),
	FS_thumbs(602),
	/**
	 * Keys 603, 605, 607, 609 and 611 are unused. From FS_showGoToPage on, most steps between keys
	 * are two or three, so many ints below 823 return null from fixedStringForIntKey.
	 */
	FS_searchPDF(604),
	FS_navAnnotations(606),
	FS_navOutline(608),
	FS_navBookmarks(610),
	FS_firstPage(612),
	/**
	 * FS_navigation and FS_mega have no case, although FS_firstPage before them and
	 * FS_showGoToPage after them do.
	 */
	FS_navigation(613),
	FS_mega(614),
	FS_showGoToPage(615),
	FS_lastPage(618),
	FS_prevPage(621),
	FS_nextPage(624),
	FS_previousBookmark(627),
	FS_bookmark(630),
	FS_nextBookmark(633),
	FS_navigateBack(636),
	FS_navigateForward(639),
	FS_gotoPage(642),
	FS_previousAnnotation(644),
	FS_nextAnnotation(646),
	FS_previousOutline(648),
	FS_nextOutline(650),
	FS_prevSearchResult(652),
	FS_nextSearchResult(654),
	FS_screenUp(656),
	FS_screenDown(658),
	FS_screenRight(660),
	FS_screenLeft(662),
	/**
	 * This lower-case FS_note is the one mapped to note_title. FS_Note at key 203 has no case and
	 * localizes to "Note".
	 */
	FS_note(664),
	FS_noteWithColor(666),
	FS_pencil(668),
	FS_pencilWithColor(670),
	FS_line(672),
	FS_lineWithColor(674),
	FS_bookmarkWithColor(676),
	/**
	 * FS_underline at 678 maps to underline_title, while FS_Underline at 219 has no case and falls
	 * back to "Underline". Keys 679 and 680 are unused.
	 */
	FS_underline(678),
	FS_underlineWithColor(681),
	FS_highlight(683),
	FS_highlightWithColor(685),
	FS_strikeout(687),
	FS_strikeoutWithColor(690),
	FS_typewriter(692),
	FS_typewriterWithFont(694),
	FS_typewriterWithDate(696),
	/**
	 * Keys 697 to 699 are unused, so the step from FS_typewriterWithDate at 696 to this constant
	 * is four.
	 */
	FS_stampWithImage(700),
	FS_photo(702),
	FS_photoWithColor(704),
	FS_sound(706),
	FS_soundWithColor(708),
	FS_copyImage(710),
	/**
	 * FS_utility at 711 has no case, and neither do the constants at keys 721 and 754 further on.
	 * The constants around each of these three are localized.
	 */
	FS_utility(711),
	FS_fitToWidth(712),
	FS_fitToHeight(714),
	FS_setMark(716),
	FS_returnToMark(718),
	FS_webDownload(720),
	FS_excludeFromGood(721),
	FS_present(723),
	FS_toggleHorizontalScrollLock(725),
	FS_email(728),
	FS_emailAnnotSummaryWithPDF(732),
	FS_emailAnnotSummary(736),
	FS_emailPage(740),
	FS_print(743),
	FS_printPage(745),
	FS_uploadToAccount(747),
	FS_openPDFInExternalApp(750),
	FS_sendToGFE(753),
	FS_onlyGood(754),
	FS_addPageAfter(756),
	FS_addPageBefore(758),
	FS_deletePage(760),
	FS_rotatePageClockwise(762),
	FS_rotatePageCounterclockwise(764),
	FS_rotatePage180(766),
	FS_rotateDocumentClockwise(768),
	FS_rotateDocumentCounterclockwise(770),
	FS_rotateDocument180(772),
	FS_resetMarkup(774),
	FS_resetMarkupOnCurrentPage(776),
	FS_spacer(778),
	FS_halfSpacer(780),
	FS_divider(782),
	FS_editToolbars(784),
	FS_processPDFMetadata(788),
	FS_removePDFMetadata(789),
	FS_metadataProcessedReport(790),
	/**
	 * FS_addPDFToFullLibraryIndex and FS_removePDFFromFullLibraryIndex have no case.
	 * FS_metadataProcessedReport before them and FS_stripPDFAnnotations after them both do.
	 */
	FS_addPDFToFullLibraryIndex(791),
	FS_removePDFFromFullLibraryIndex(792),
	FS_stripPDFAnnotations(793),
	FS_writePDFAnnotations(794),
	FS_resetApplicationModel(795),
	FS_copyPDFToClipboard(796),
	FS_uploadPDF(797),
	FS_uploadNewAnnos(798),
	FS_downloadNewFiles(799),
	FS_copyAnnotSummary(800),
	/**
	 * FS_viz at 801 is localized. The seven constants from FS_showSearchHit to FS_gotoTextChunk
	 * are not, and neither are FS_readModeStarted and FS_readModeEnded. Key 809 is unused.
	 */
	FS_viz(801),
	FS_showSearchHit(802),
	FS_searchHitTapped(803),
	FS_scrollViewTapped(804),
	FS_scrollChangedPage(805),
	FS_setPageMode(806),
	FS_dismissMegaToolbox(807),
	FS_gotoTextChunk(808),
	FS_readModeStarted(810),
	FS_readModeEnded(811),
	/**
	 * Keys 812 to 823 are toolbar names that all have cases, so each of them displays resource
	 * text.
	 */
	FS_iAAToolbar(812),
	FS_annotationToolbar(813),
	FS_noteToolbar(814),
	FS_highlightToolbar(815),
	FS_navigationToolbar(816),
	FS_pageNavigationToolbar(817),
	FS_screenNavigationToolbar(818),
	FS_itemNavigationToolbar(819),
	FS_assemblyToolbar(820),
	FS_usefulToolbar(821),
	FS_shareToolbar(822),
	/**
	 * FS_internalToolbar holds the highest key, 823, so fixedStringForIntKey returns null for
	 * anything above it. Keys rise strictly in declaration order through the whole list, so no two
	 * constants share a key and the static block's put never overwrites an entry.
	 */
	FS_internalToolbar(823);

	/**
	 * Maps each constant's key to the constant. It is written only by the static block below. It
	 * must stay declared above that block, because static initializers run in textual order and
	 * the block would otherwise see null. TreeMap keeps the keys sorted and finds one in
	 * logarithmic time.
	 */
	private static final Map<Integer, k> m_keyMap = new TreeMap<Integer, k>();
	/**
	 * Assigned only by the constructor, so a constant's key never changes after class
	 * initialization.
	 */
	private int m_key;

	static {
		// The map is filled here rather than in the constructor because an enum constructor cannot
		// refer to a non-constant static field, and the constants are built before m_keyMap is
		// assigned. This block runs once every constant exists. EnumSet.allOf iterates in
		// declaration order, so if two constants ever shared a key, put would keep the later one
		// and the earlier one could no longer be found by int.
		Set<k> fixedStrings = EnumSet.allOf(k.class);
		// The loop visits every constant exactly once, so m_keyMap ends with one entry per
		// constant.
		for (k fs : fixedStrings) {
			// The int from getKey is boxed to Integer for the map. TreeMap orders entries through
			// Integer.compareTo, so entries are compared by numeric value, never by object
			// identity.
			m_keyMap.put(fs.getKey(), fs);
		}
	}

	/**
	 * The key is stored as given, with no range or uniqueness check. Uniqueness across constants
	 * is what makes the key lookup unambiguous.
	 */
	k(int key) {
		// Enum constructors are implicitly private, so only the constant list above can supply a
		// key, and no code can add a key at run time.
		m_key = key;
	}

	/**
	 * Inverse of toString: prepends "FS_" and resolves the result by exact, case-sensitive
	 * constant name. "red" gives FS_red, while "Red" throws. Any unknown name throws
	 * IllegalArgumentException from valueOf; it does not return null or FS_INVALID. A null
	 * argument becomes "FS_null", which also throws.
	 */
	public static k fixedStringForString(String theString) {
		// Enum.valueOf matches name(), which keeps the "FS_" prefix even though toString is
		// overridden. The prefix therefore has to be added back here before the lookup.
		return k.valueOf("FS_" + theString);
	}

	/**
	 * Overriding toString leaves name() and valueOf unchanged. Only code that prints a constant or
	 * concatenates it into a string sees the shortened text.
	 */
	@Override
	public String toString() {
		// Drops the three-character "FS_" prefix that every constant name starts with, so
		// FS_lightGray becomes "lightGray". fixedStringForString adds the same prefix back, so the
		// two round-trip only while every name keeps exactly this prefix. The text is also the
		// fallback shown by getLocalizedString.
		return super.toString().substring(3);
	}

	/**
	 * This is the value the static block uses as the map key, so fixedStringForIntKey(fs.getKey())
	 * returns fs as long as keys stay unique.
	 */
	public int getKey() {
		return m_key;
	}

	/**
	 * Looks up a constant by its numeric key, not its ordinal. It returns null, and never throws,
	 * for any int with no constant, such as 139, 236 or a negative value, so callers must handle
	 * null.
	 */
	public static k fixedStringForIntKey(int key) {
		// The int is boxed to Integer for TreeMap.get. Because keys are unique, a key that is
		// found maps to exactly one constant.
		return m_keyMap.get(key);
	}

    /**
     * Returns the localized text for fs. The resource is formatted with formatArgs through
     * Context.getString(int, Object...), which follows String.format rules. formatArgs may be
     * empty. A constant with no resource falls back to its bare name. A null fs throws
     * NullPointerException from the switch in getLocalizableResourceID.
     */
    public static String getLocalizedString(Context context, k fs, Object... formatArgs) {
        // Resolving the id first lets the switch decide whether formatting happens. A null fs
        // fails here, before context is used at all.
        int rid = getLocalizableResourceID(fs);
        String string;
        // -1 is the sentinel getLocalizableResourceID returns when it has no mapping. Every other
        // value it returns comes from R.string.
        if (-1 != rid) {
            // Android resource ids are positive, so they never equal the -1 sentinel. If the
            // resource text contains %1$s and formatArgs is ("a.pdf"), the result has "a.pdf" in
            // place of the specifier. String.format ignores extra arguments but throws when a
            // specifier has no matching argument.
            string = context.getString(rid, formatArgs);
        } else {
            // This only stops execution when assertions are enabled in the runtime. Otherwise
            // control falls through to the name fallback below.
            assert(false);
            // Fallback text is the constant name without "FS_", so FS_stamp yields "stamp".
            // formatArgs are not applied on this path.
            string = fs.toString();
        }
        // On the fallback branch the result is never empty, because every constant name has at
        // least one character after the prefix.
        return string;
    }

	/**
	 * Maps the constants that have user-visible text to their string resources. Every case follows
	 * one pattern, FS_x to R.string.x_title, and this holds for names with inner underscores too:
	 * FS_app_name maps to app_name_title. Each case only compiles while the matching string
	 * resource exists. A constant with no case returns -1, which makes getLocalizedString fall
	 * back to its name.
	 */
	public static int getLocalizableResourceID(k fs) {
		// Declared without a value. The return compiles only because every case, and the default,
		// assigns it before leaving the switch.
		int resourceID;

		// Switching on a null enum reference throws NullPointerException, so fs must be non-null.
		switch(fs) {
		// Case labels use the bare constant name, as enum switches require. The cases follow
		// declaration order only for readability: matching depends on the constant and not on
		// position, and the compiler rejects a constant listed twice.
		case FS_red:
			resourceID = R.string.red_title;
			break;
		case FS_orange:
			resourceID = R.string.orange_title;
			break;
		case FS_yellow:
			resourceID = R.string.yellow_title;
			break;
		case FS_green:
			resourceID = R.string.green_title;
			break;
		case FS_blue:
			resourceID = R.string.blue_title;
			break;
		case FS_purple:
			resourceID = R.string.purple_title;
			break;
		case FS_cyan:
			resourceID = R.string.cyan_title;
			break;
		case FS_magenta:
			resourceID = R.string.magenta_title;
			break;
		case FS_brown:
			resourceID = R.string.brown_title;
			break;
		case FS_white:
			resourceID = R.string.white_title;
			break;
		case FS_lightGray:
			resourceID = R.string.lightGray_title;
			break;
		case FS_darkGray:
			resourceID = R.string.darkGray_title;
			break;
		case FS_black:
			resourceID = R.string.black_title;
			break;
		case FS_customColor:
			resourceID = R.string.customColor_title;
			break;
		case FS_customColorSwatch:
			resourceID = R.string.customColorSwatch_title;
			break;
		case FS_colorInHex:
			resourceID = R.string.colorInHex_title;
			break;
		case FS_redComponent:
			resourceID = R.string.redComponent_title;
			break;
		case FS_greenComponent:
			resourceID = R.string.greenComponent_title;
			break;
		case FS_blueComponent:
			resourceID = R.string.blueComponent_title;
			break;
		case FS_gradient:
			resourceID = R.string.gradient_title;
			break;
		case FS_saturation:
			resourceID = R.string.saturation_title;
			break;
		case FS_brightness:
			resourceID = R.string.brightness_title;
			break;
		case FS_thickness:
			resourceID = R.string.thickness_title;
			break;
		case FS_colormap:
			resourceID = R.string.colormap_title;
			break;
		case FS_alphaSlider:
			resourceID = R.string.alphaSlider_title;
			break;
		case FS_buttonSizeSlider:
			resourceID = R.string.buttonSizeSlider_title;
			break;
		case FS_toolbarButtonAdded:
			resourceID = R.string.toolbarButtonAdded_title;
			break;
		case FS_toolbarButtonRemoved:
			resourceID = R.string.toolbarButtonRemoved_title;
			break;
		case FS_rotate:
			resourceID = R.string.rotate_title;
			break;
		case FS_grabber:
			resourceID = R.string.grabber_title;
			break;
		case FS_expand:
			resourceID = R.string.expand_title;
			break;
		case FS_showRolodex:
			resourceID = R.string.showRolodex_title;
			break;
		case FS_hideRolodex:
			resourceID = R.string.hideRolodex_title;
			break;
		case FS_collapse:
			resourceID = R.string.collapse_title;
			break;
		case FS_editActiveToolbar:
			resourceID = R.string.editActiveToolbar_title;
			break;
		case FS_app_name:
			resourceID = R.string.app_name_title;
			break;
		case FS_version_string:
			resourceID = R.string.version_string_title;
			break;
		case FS_menu_reset:
			resourceID = R.string.menu_reset_title;
			break;
		case FS_close:
			resourceID = R.string.close_title;
			break;
		case FS_main_no_items:
			resourceID = R.string.main_no_items_title;
			break;
		case FS_checkbox_text:
			resourceID = R.string.checkbox_text_title;
			break;
		case FS_no:
			resourceID = R.string.no_title;
			break;
		case FS_searchPageStatus:
			resourceID = R.string.searchPageStatus_title;
			break;
		case FS_searchHitsStatus:
			resourceID = R.string.searchHitsStatus_title;
			break;
		case FS_searchDefaultStatus:
			resourceID = R.string.searchDefaultStatus_title;
			break;
		case FS_noAnnotation:
			resourceID = R.string.noAnnotation_title;
			break;
		case FS_noOutline:
			resourceID = R.string.noOutline_title;
			break;
		case FS_noSearchresult:
			resourceID = R.string.noSearchresult_title;
			break;
		case FS_pdfSearchCancelled:
			resourceID = R.string.pdfSearchCancelled_title;
			break;
		case FS_navOutlinePanelBack:
			resourceID = R.string.navOutlinePanelBack_title;
			break;
		case FS_inkAnnotation:
			resourceID = R.string.inkAnnotation_title;
			break;
		case FS_outlines:
			resourceID = R.string.outlines_title;
			break;
		case FS_failToImportPdfFromUri:
			resourceID = R.string.failToImportPdfFromUri_title;
			break;
		case FS_failToImportPdfTryAgain:
			resourceID = R.string.failToImportPdfTryAgain_title;
			break;
		case FS_failToOpenPdf:
			resourceID = R.string.failToOpenPdf_title;
			break;
		case FS_failToDisplayPdf:
			resourceID = R.string.failToDisplayPdf_title;
			break;
		case FS_fileInvalidMessage:
			resourceID = R.string.fileInvalidMessage_title;
			break;
		case FS_passwordDialogTextEntry:
			resourceID = R.string.passwordDialogTextEntry_title;
			break;
		case FS_protectedDocumentWarningTitle:
			resourceID = R.string.protectedDocumentWarningTitle_title;
			break;
		// Message constants follow the same naming rule as titles.
		// FS_protectedDocumentWarningMessage maps to protectedDocumentWarningMessage_title,
		// because the _title suffix is added to every resource name.
		case FS_protectedDocumentWarningMessage:
			resourceID = R.string.protectedDocumentWarningMessage_title;
			break;
		case FS_readOnlyDocumentWarningTitle:
			resourceID = R.string.readOnlyDocumentWarningTitle_title;
			break;
		case FS_readOnlyDocumentWarningMessage:
			resourceID = R.string.readOnlyDocumentWarningMessage_title;
			break;
		case FS_failedImportWarningTitle:
			resourceID = R.string.failedImportWarningTitle_title;
			break;
		case FS_failedImportWarningMessage:
			resourceID = R.string.failedImportWarningMessage_title;
			break;
		case FS_failedWritebackWarningTitle:
			resourceID = R.string.failedWritebackWarningTitle_title;
			break;
		case FS_failedWritebackWarningMessage:
			resourceID = R.string.failedWritebackWarningMessage_title;
			break;
		case FS_failedBoxUploadWarningTitle:
			resourceID = R.string.failedBoxUploadWarningTitle_title;
			break;
		case FS_failedBoxUploadWarningMessage:
			resourceID = R.string.failedBoxUploadWarningMessage_title;
			break;
		case FS_goToPageDialogTextEntry:
			resourceID = R.string.goToPageDialogTextEntry_title;
			break;
		case FS_invalidPageWarningDialogTextMessage:
			resourceID = R.string.invalidPageWarningDialogTextMessage_title;
			break;
		case FS_dialogTextEntry:
			resourceID = R.string.dialogTextEntry_title;
			break;
		case FS_dialogOK:
			resourceID = R.string.dialogOK_title;
			break;
		case FS_dialogCancel:
			resourceID = R.string.dialogCancel_title;
			break;
		case FS_activityLauncher:
			resourceID = R.string.activityLauncher_title;
			break;
		case FS_titleiAnnotate:
			resourceID = R.string.titleiAnnotate_title;
			break;
		case FS_titleLibrary:
			resourceID = R.string.titleLibrary_title;
			break;
		case FS_menuLibrary:
			resourceID = R.string.menuLibrary_title;
			break;
		case FS_menuEmail:
			resourceID = R.string.menuEmail_title;
			break;
		case FS_menuAbout:
			resourceID = R.string.menuAbout_title;
			break;
		case FS_menuSinglePageMode:
			resourceID = R.string.menuSinglePageMode_title;
			break;
		case FS_menuContinuousPageMode:
			resourceID = R.string.menuContinuousPageMode_title;
			break;
		case FS_fileExplorerDialogTitle:
			resourceID = R.string.fileExplorerDialogTitle_title;
			break;
		case FS_fileExplorerDialogOK:
			resourceID = R.string.fileExplorerDialogOK_title;
			break;
		case FS_fileExplorerDialogCancel:
			resourceID = R.string.fileExplorerDialogCancel_title;
			break;
		case FS_libraryTabIAPDFs:
			resourceID = R.string.libraryTabIAPDFs_title;
			break;
		case FS_libraryTabRecentFiles:
			resourceID = R.string.libraryTabRecentFiles_title;
			break;
		case FS_libraryTabAllFiles:
			resourceID = R.string.libraryTabAllFiles_title;
			break;
		case FS_pdfFilePath:
			resourceID = R.string.pdfFilePath_title;
			break;
		case FS_pdfFilePassword:
			resourceID = R.string.pdfFilePassword_title;
			break;
		case FS_recentPreferencesFile:
			resourceID = R.string.recentPreferencesFile_title;
			break;
		case FS_defaultiAnnotateFolder:
			resourceID = R.string.defaultiAnnotateFolder_title;
			break;
		case FS_gettingStarted:
			resourceID = R.string.gettingStarted_title;
			break;
		case FS_alertDialogEntryText:
			resourceID = R.string.alertDialogEntryText_title;
			break;
		case FS_renameDialogEntryText:
			resourceID = R.string.renameDialogEntryText_title;
			break;
		case FS_deleteDialogWarningMessage:
			resourceID = R.string.deleteDialogWarningMessage_title;
			break;
		case FS_contextMenuCopytoiA:
			resourceID = R.string.contextMenuCopytoiA_title;
			break;
		case FS_contextMenuMovetoiA:
			resourceID = R.string.contextMenuMovetoiA_title;
			break;
		case FS_contextMenuCopyto:
			resourceID = R.string.contextMenuCopyto_title;
			break;
		case FS_contextMenuMoveto:
			resourceID = R.string.contextMenuMoveto_title;
			break;
		case FS_contextMenuEmail:
			resourceID = R.string.contextMenuEmail_title;
			break;
		case FS_contextMenuDelete:
			resourceID = R.string.contextMenuDelete_title;
			break;
		case FS_contextMenuRename:
			resourceID = R.string.contextMenuRename_title;
			break;
		case FS_ribbonDoneButton:
			resourceID = R.string.ribbonDoneButton_title;
			break;
		case FS_markedUpUsingiAA:
			resourceID = R.string.markedUpUsingiAA_title;
			break;
		case FS_sentFromiAA:
			resourceID = R.string.sentFromiAA_title;
			break;
		case FS_noAnnotationFound:
			resourceID = R.string.noAnnotationFound_title;
			break;
		case FS_annotationSummaryFor:
			resourceID = R.string.annotationSummaryFor_title;
			break;
		case FS_pageNO:
			resourceID = R.string.pageNO_title;
			break;
		case FS_annoContent:
			resourceID = R.string.annoContent_title;
			break;
		case FS_annoComment:
			resourceID = R.string.annoComment_title;
			break;
		case FS_noColorFound:
			resourceID = R.string.noColorFound_title;
			break;
		case FS_boxCloseDialogTitle:
			resourceID = R.string.boxCloseDialogTitle_title;
			break;
		case FS_boxCloseDialogMessage:
			resourceID = R.string.boxCloseDialogMessage_title;
			break;
		case FS_saveToBox:
			resourceID = R.string.saveToBox_title;
			break;
		case FS_discardBoxChanges:
			resourceID = R.string.discardBoxChanges_title;
			break;
		case FS_saveAsToBox:
			resourceID = R.string.saveAsToBox_title;
			break;
		case FS_confirmDiscardAnnosTitle:
			resourceID = R.string.confirmDiscardAnnosTitle_title;
			break;
		case FS_confirmDiscardBoxAnnosMessage:
			resourceID = R.string.confirmDiscardBoxAnnosMessage_title;
			break;
		case FS_maxTabsAlertMessage:
			resourceID = R.string.maxTabsAlertMessage_title;
			break;
		case FS_deleteAnnoDialogWarningMessage:
			resourceID = R.string.deleteAnnoDialogWarningMessage_title;
			break;
		case FS_oneCloudData:
			resourceID = R.string.oneCloudData_title;
			break;
		case FS_openReadOnly:
			resourceID = R.string.openReadOnly_title;
			break;
		case FS_saving:
			resourceID = R.string.saving_title;
			break;
		case FS_navigator:
			resourceID = R.string.navigator_title;
			break;
		case FS_thumbs:
			resourceID = R.string.thumbs_title;
			break;
		case FS_searchPDF:
			resourceID = R.string.searchPDF_title;
			break;
		case FS_navAnnotations:
			resourceID = R.string.navAnnotations_title;
			break;
		case FS_navOutline:
			resourceID = R.string.navOutline_title;
			break;
		case FS_navBookmarks:
			resourceID = R.string.navBookmarks_title;
			break;
		case FS_firstPage:
			resourceID = R.string.firstPage_title;
			break;
		case FS_showGoToPage:
			resourceID = R.string.showGoToPage_title;
			break;
		case FS_lastPage:
			resourceID = R.string.lastPage_title;
			break;
		case FS_prevPage:
			resourceID = R.string.prevPage_title;
			break;
		case FS_nextPage:
			resourceID = R.string.nextPage_title;
			break;
		case FS_previousBookmark:
			resourceID = R.string.previousBookmark_title;
			break;
		case FS_bookmark:
			resourceID = R.string.bookmark_title;
			break;
		case FS_nextBookmark:
			resourceID = R.string.nextBookmark_title;
			break;
		case FS_navigateBack:
			resourceID = R.string.navigateBack_title;
			break;
		case FS_navigateForward:
			resourceID = R.string.navigateForward_title;
			break;
		case FS_gotoPage:
			resourceID = R.string.gotoPage_title;
			break;
		case FS_previousAnnotation:
			resourceID = R.string.previousAnnotation_title;
			break;
		case FS_nextAnnotation:
			resourceID = R.string.nextAnnotation_title;
			break;
		case FS_previousOutline:
			resourceID = R.string.previousOutline_title;
			break;
		case FS_nextOutline:
			resourceID = R.string.nextOutline_title;
			break;
		case FS_prevSearchResult:
			resourceID = R.string.prevSearchResult_title;
			break;
		case FS_nextSearchResult:
			resourceID = R.string.nextSearchResult_title;
			break;
		case FS_screenUp:
			resourceID = R.string.screenUp_title;
			break;
		case FS_screenDown:
			resourceID = R.string.screenDown_title;
			break;
		case FS_screenRight:
			resourceID = R.string.screenRight_title;
			break;
		case FS_screenLeft:
			resourceID = R.string.screenLeft_title;
			break;
		case FS_note:
			resourceID = R.string.note_title;
			break;
		case FS_noteWithColor:
			resourceID = R.string.noteWithColor_title;
			break;
		case FS_pencil:
			resourceID = R.string.pencil_title;
			break;
		case FS_pencilWithColor:
			resourceID = R.string.pencilWithColor_title;
			break;
		case FS_line:
			resourceID = R.string.line_title;
			break;
		case FS_lineWithColor:
			resourceID = R.string.lineWithColor_title;
			break;
		case FS_bookmarkWithColor:
			resourceID = R.string.bookmarkWithColor_title;
			break;
		case FS_underline:
			resourceID = R.string.underline_title;
			break;
		case FS_underlineWithColor:
			resourceID = R.string.underlineWithColor_title;
			break;
		// Lower-case FS_highlight, key 683, is the localized one. FS_Highlight at 218 has no case
		// and displays "Highlight".
		case FS_highlight:
			resourceID = R.string.highlight_title;
			break;
		case FS_highlightWithColor:
			resourceID = R.string.highlightWithColor_title;
			break;
		case FS_strikeout:
			resourceID = R.string.strikeout_title;
			break;
		case FS_strikeoutWithColor:
			resourceID = R.string.strikeoutWithColor_title;
			break;
		case FS_typewriter:
			resourceID = R.string.typewriter_title;
			break;
		case FS_typewriterWithFont:
			resourceID = R.string.typewriterWithFont_title;
			break;
		case FS_typewriterWithDate:
			resourceID = R.string.typewriterWithDate_title;
			break;
		// This is the only stamp constant with a case. FS_stamp and FS_APAStamp reach the default
		// and display their bare names.
		case FS_stampWithImage:
			resourceID = R.string.stampWithImage_title;
			break;
		case FS_photo:
			resourceID = R.string.photo_title;
			break;
		case FS_photoWithColor:
			resourceID = R.string.photoWithColor_title;
			break;
		case FS_sound:
			resourceID = R.string.sound_title;
			break;
		case FS_soundWithColor:
			resourceID = R.string.soundWithColor_title;
			break;
		case FS_copyImage:
			resourceID = R.string.copyImage_title;
			break;
		case FS_fitToWidth:
			resourceID = R.string.fitToWidth_title;
			break;
		case FS_fitToHeight:
			resourceID = R.string.fitToHeight_title;
			break;
		case FS_setMark:
			resourceID = R.string.setMark_title;
			break;
		case FS_returnToMark:
			resourceID = R.string.returnToMark_title;
			break;
		case FS_webDownload:
			resourceID = R.string.webDownload_title;
			break;
		case FS_present:
			resourceID = R.string.present_title;
			break;
		case FS_toggleHorizontalScrollLock:
			resourceID = R.string.toggleHorizontalScrollLock_title;
			break;
		// FS_email, FS_menuEmail and FS_contextMenuEmail map to three separate resources. The same
		// word can therefore carry different text for each use.
		case FS_email:
			resourceID = R.string.email_title;
			break;
		case FS_emailAnnotSummaryWithPDF:
			resourceID = R.string.emailAnnotSummaryWithPDF_title;
			break;
		case FS_emailAnnotSummary:
			resourceID = R.string.emailAnnotSummary_title;
			break;
		case FS_emailPage:
			resourceID = R.string.emailPage_title;
			break;
		case FS_print:
			resourceID = R.string.print_title;
			break;
		case FS_printPage:
			resourceID = R.string.printPage_title;
			break;
		case FS_uploadToAccount:
			resourceID = R.string.uploadToAccount_title;
			break;
		case FS_openPDFInExternalApp:
			resourceID = R.string.openPDFInExternalApp_title;
			break;
		case FS_sendToGFE:
			resourceID = R.string.sendToGFE_title;
			break;
		case FS_addPageAfter:
			resourceID = R.string.addPageAfter_title;
			break;
		case FS_addPageBefore:
			resourceID = R.string.addPageBefore_title;
			break;
		case FS_deletePage:
			resourceID = R.string.deletePage_title;
			break;
		case FS_rotatePageClockwise:
			resourceID = R.string.rotatePageClockwise_title;
			break;
		case FS_rotatePageCounterclockwise:
			resourceID = R.string.rotatePageCounterclockwise_title;
			break;
		case FS_rotatePage180:
			resourceID = R.string.rotatePage180_title;
			break;
		case FS_rotateDocumentClockwise:
			resourceID = R.string.rotateDocumentClockwise_title;
			break;
		case FS_rotateDocumentCounterclockwise:
			resourceID = R.string.rotateDocumentCounterclockwise_title;
			break;
		case FS_rotateDocument180:
			resourceID = R.string.rotateDocument180_title;
			break;
		case FS_resetMarkup:
			resourceID = R.string.resetMarkup_title;
			break;
		case FS_resetMarkupOnCurrentPage:
			resourceID = R.string.resetMarkupOnCurrentPage_title;
			break;
		case FS_spacer:
			resourceID = R.string.spacer_title;
			break;
		case FS_halfSpacer:
			resourceID = R.string.halfSpacer_title;
			break;
		case FS_divider:
			resourceID = R.string.divider_title;
			break;
		case FS_editToolbars:
			resourceID = R.string.editToolbars_title;
			break;
		case FS_processPDFMetadata:
			resourceID = R.string.processPDFMetadata_title;
			break;
		case FS_removePDFMetadata:
			resourceID = R.string.removePDFMetadata_title;
			break;
		case FS_metadataProcessedReport:
			resourceID = R.string.metadataProcessedReport_title;
			break;
		case FS_stripPDFAnnotations:
			resourceID = R.string.stripPDFAnnotations_title;
			break;
		case FS_writePDFAnnotations:
			resourceID = R.string.writePDFAnnotations_title;
			break;
		case FS_resetApplicationModel:
			resourceID = R.string.resetApplicationModel_title;
			break;
		case FS_copyPDFToClipboard:
			resourceID = R.string.copyPDFToClipboard_title;
			break;
		case FS_uploadPDF:
			resourceID = R.string.uploadPDF_title;
			break;
		case FS_uploadNewAnnos:
			resourceID = R.string.uploadNewAnnos_title;
			break;
		case FS_downloadNewFiles:
			resourceID = R.string.downloadNewFiles_title;
			break;
		case FS_copyAnnotSummary:
			resourceID = R.string.copyAnnotSummary_title;
			break;
		case FS_viz:
			resourceID = R.string.viz_title;
			break;
		case FS_iAAToolbar:
			resourceID = R.string.iAAToolbar_title;
			break;
		case FS_annotationToolbar:
			resourceID = R.string.annotationToolbar_title;
			break;
		case FS_noteToolbar:
			resourceID = R.string.noteToolbar_title;
			break;
		case FS_highlightToolbar:
			resourceID = R.string.highlightToolbar_title;
			break;
		case FS_navigationToolbar:
			resourceID = R.string.navigationToolbar_title;
			break;
		case FS_pageNavigationToolbar:
			resourceID = R.string.pageNavigationToolbar_title;
			break;
		case FS_screenNavigationToolbar:
			resourceID = R.string.screenNavigationToolbar_title;
			break;
		case FS_itemNavigationToolbar:
			resourceID = R.string.itemNavigationToolbar_title;
			break;
		case FS_assemblyToolbar:
			resourceID = R.string.assemblyToolbar_title;
			break;
		case FS_usefulToolbar:
			resourceID = R.string.usefulToolbar_title;
			break;
		case FS_shareToolbar:
			resourceID = R.string.shareToolbar_title;
			break;
		case FS_internalToolbar:
			resourceID = R.string.internalToolbar_title;
			break;
		// Every unlisted constant lands here, including FS_INVALID, data field names such as
		// FS_pdfPath, single-letter names such as FS_b, and names like
		// FS_ActivityOnPauseNotification. getLocalizedString tests for exactly this value.
		default:
			// A constant added later without a case also lands here and displays its bare name.
			resourceID = -1;
		}

		// The value is either a generated R.string id or -1. No other value can come out of the
		// switch.
		return resourceID;
	}
}
