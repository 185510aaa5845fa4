/*
 * Builds two ordered lists of sticker items from drawable resources once, during class
 * initialization. demoFrames is filled with 6 entries and frames with 35, and an array of two
 * resource ids sits beside them. The static initializers run in textual order, so each list exists
 * before the block fills it.
 */
package com.fennolor.art.studio.frames;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.sticker.StickerItem;

import java.util.ArrayList;
import java.util.List;

public class FrameCatalog {

	/**
	 * Holds null rather than an empty list, so anything reading it must check for null.
	 */
	public static final List<StickerItem> emptyFrames = null;
	/**
	 * Created at its declaration, which runs before the static block below, so the block's add
	 * calls find a list ready.
	 */
	public static final List<StickerItem> demoFrames = new ArrayList<StickerItem>();
	/**
	 * Declared final without a value, so Java requires the static block to assign it exactly once.
	 */
	public static final List<StickerItem> frames;

	static {
		demoFrames.add(new StickerItem(R.drawable.frame_demo_wild_animal_photo_editor_001));
		demoFrames.add(new StickerItem(R.drawable.frame_demo_wild_animal_photo_editor_002));
		demoFrames.add(new StickerItem(R.drawable.frame_demo_wild_animal_photo_editor_003));
		demoFrames.add(new StickerItem(R.drawable.frame_demo_wild_animal_photo_editor_004));
		demoFrames.add(new StickerItem(R.drawable.frame_demo_wild_animal_photo_editor_005));
		demoFrames.add(new StickerItem(R.drawable.frame_demo_wild_animal_photo_editor_006));
		// final fixes only the reference; both lists remain mutable ArrayLists, and their order is
		// the order of these add calls.
		frames = new ArrayList<StickerItem>();
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_001));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_002));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_003));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_004));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_005));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_006));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_007));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_008));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_009));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_010));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_011));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_012));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_013));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_014));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_015));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_016));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_017));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_018));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_019));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_020));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_021));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_022));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_023));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_024));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_025));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_026));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_027));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_028));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_029));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_030));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_031));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_032));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_033));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_034));
		frames.add(new StickerItem(R.drawable.frame_wild_animal_photo_editor_035));
	}

	/**
	 * Initialized after the static block, in textual order, and independent of both lists.
	 */
	public static final int[] defaultFrameIds = new int[] {
		R.drawable.no_pattern_frame,
		R.drawable.frame_default_pack_title
	};

}
