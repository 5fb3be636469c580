/*
 * Builds the pages of three guide books as NBT, and packs a finished page list into a new item
 * stack. Each create...PagesTag method loops from page 1 to pageCount and asks its private
 * per-page method for each page. The per-page method picks a fixed array of lines by page number,
 * joins them with newlines, serializes the text as a chat component to JSON, and stores that JSON
 * as a string tag. createSignedBook then stores a page list, the given title and a fixed author in
 * a fresh tag on a new stack. The methods are static and share no state, so they can be called in
 * any order.
 */
package com.ixmevex.ccm.GUI;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class BeginnerBooks {
	/**
	 * A new stack and a new compound tag are built on every call, and the author is always the
	 * same fixed string whatever title is passed.
	 */
	public static ItemStack createSignedBook(String title, ListTag pagesTag) {
		ItemStack bookStack = new ItemStack(Items.f_42615_);
		CompoundTag tag = new CompoundTag();
		tag.m_128359_("title", title);
		tag.m_128359_("author", "Old Scribe");
		tag.m_128365_("pages", pagesTag);
		// Attaches the tag to the stack, so the returned book carries exactly the title, author
		// and pages keys set above.
		bookStack.m_41751_(tag);
		return bookStack;
	}

	/**
	 * Pages are numbered from 1, so list entry i comes from case i+1. A pageCount of 0 or less
	 * returns an empty list. A count of 12 gives pages 1 to 9 with text, a blank page 10, and
	 * placeholders reading "Page 11: (No content yet)" and "Page 12: (No content yet)".
	 */
	public static ListTag createHouseBookPagesTag(int pageCount) {
		ListTag pages = new ListTag();
		for (int i = 1; i <= pageCount; i++) {
			pages.add(createHouseBookPage(i));
		}
		return pages;
	}

	private static StringTag createHouseBookPage(int pageNumber) {
		String[] lines;

		// Only the listed page numbers have fixed text, and any other number, including 0 or a
		// negative, falls through to the default placeholder.
		switch (pageNumber) {
		case 1 -> lines = new String[]{
				"Ruling 101",
				"Vol I",
				"",
				"--->"
		};
		case 2 -> lines = new String[]{
				"To create your own town get a town key, select 2 corners, a name and then perform the action",
				"Note you can always delete the town by left-clicking the ground 3 times, and reset the count with right-click",
				"The key is fireproof."
		};
		case 3 -> lines = new String[]{
				"Next select a Lord's hall so that your companions may petition you with issues",
				"This is very important, at worst they may die from lack of food or water",
				"Warning: creating the town will NOT spawn companions. ",
				"Use the regal sword on villagers."
		};
		case 4 -> lines = new String[]{
				"Your companions need at minimum a chest with food and a cauldron of water to survive",
				"For this you simply need the food ledger scroll",
				"You should however quickly after this aim for providing housing which enable reproduction and storage"
		};
		case 5 -> lines = new String[]{
				"",
				"Step 1) Buy a food ledger scroll",
				"Step 2) Buy a house scroll",
				"Step 3) Place at least 2 separate chests, 1 container capable of holding water, and 1 bed",
				"Step 4) For house scroll, mark first where you wish companions to arrive"
		};
		case 6 -> lines = new String[]{
				"then select corner 1 and 2 respectively to complete the house. So 3 steps in total.",
				"NB! Beds will be calculated automatically",
				"Step 5) Select at minimum 1 chest as food storage and 1 water container as water storage"
		};
		case 7 -> lines = new String[]{
				"Step 6) Make sure at least 1 chest is never selected",
				"NB! Unmarked chests will automatically be set as 'normal' storage, i.e. non-food goods storage for that household",
				"hence the minimum of 2 different chests and 1 water container",
				"-->"
		};
		case 8 -> lines = new String[]{
				"Congratulations! You've built homes for your citizens!",
				"Now to make children requires finding a partner, which requires leisure time.",
				"Buy a hangout scroll and assign locations (for instance at a custom built tavern?)",
				"in order for your citizens to find a partner."
		};
		case 9 -> lines = new String[]{
				"Make sure there are enough beds in the household",
				"Finally, note that companions have a limit to children they can make in their lifespan"
		};
		// An empty array joins to an empty string, so page 10 is a blank page rather than a
		// placeholder.
		case 10 -> lines = new String[]{
				
		};
		default -> lines = new String[]{
				"Page " + pageNumber + ": (No content yet)"
		};
		}
		
		// Each array element starts a new line of the page, and an empty element such as the third
		// one on page 1 leaves a blank line.
		String text = String.join("\n", lines);
		// The joined text is wrapped in a text component and serialized to JSON, and that JSON
		// string is what each page entry holds.
		String json = Component.Serializer.m_130703_(Component.m_237113_(text));

		return StringTag.m_129297_(json);
	}

	/**
	 * Uses the same loop as the house book but builds job pages, so only pages 1 to 3 have text
	 * and every later page is a placeholder.
	 */
	public static ListTag createJobBookPagesTag(int pageCount) {
		ListTag pages = new ListTag();
		for (int i = 1; i <= pageCount; i++) {
			pages.add(createJobBookPage(i));
		}
		return pages;
	}

	private static StringTag createJobBookPage(int pageNumber) {
		String[] lines;

		switch (pageNumber) {
		case 1 -> lines = new String[]{
				"Ruling 101",
				"Vol II",
				"Job overview (SCROLL REQUIREMENTS)",
				"",
				"--->"
		};
		case 2 -> lines = new String[]{
				"Lumberjack: area, collection, delivery",
				"Crop farmer: area, collection, delivery",
				"Deliveryman: collection, delivery"
		};
		case 3 -> lines = new String[]{
				"Special cases of jobs",
				"",
				"Jobless: N/A ==> can still reproduce",
				"Child: cannot be selected, is assigned automatically."
		};
		default -> lines = new String[]{
				"Page " + pageNumber + ": (No content yet)"
		};
		}
		String text = String.join("\n", lines);
		String json = Component.Serializer.m_130703_(Component.m_237113_(text));
		
		return StringTag.m_129297_(json);
	}

	/**
	 * Command pages 1 to 6 hold text, 7 to 10 are blank, and from 11 onward the placeholder is
	 * used.
	 */
	public static ListTag createCommandBookPagesTag(int pageCount) {
		ListTag pages = new ListTag();
		for (int i = 1; i <= pageCount; i++) {
			pages.add(createCommandBookPage(i));
		}
		return pages;
	}

	private static StringTag createCommandBookPage(int pageNumber) {
		String[] lines;

		switch (pageNumber) {
		case 1 -> lines = new String[]{
				"Ruling 101",
				"Vol III",
				"",
				"--->"
		};
		// The third element contains its own newline characters, so after joining it spans several
		// lines. Its last line breaks off mid-sentence and carries on as the first line of page 3.
		case 2 -> lines = new String[]{
				"Chat commands",
				"--------------",
				"NB! Make sure companion is selected first, for instance by hitting it with regal apple or applying a control scroll.\n" +
						"- \"mount\"/\"dismount\"\n" +
						"- \"lanceattack\" then use \"follow\" (after having selected attack targets) => "
		};
		// The first element ends with a newline and the join adds another, which leaves a blank
		// line before the hold entry.
		case 3 -> lines = new String[]{
				"will follow you but attack targets on the way.\n" +
						"- \"charge\" (after having selected attack targets)\n" +
						"=> will independently go after targets\n",
				"- \"hold\"/\"stay\" => will stand still at position, eg can still shoot at same time but will not chase enemies\n" +
						"=> if you use \"hold\" then use \"charge\" archers will shoot at enemies from afar"
		};
		case 4 -> lines = new String[]{
				"castle: will come to lords hall",
				"gochill: will go hangout",
				"collectitems: will go around picking up drops",
				"'dumpitems' or 'deliveritems': will empty inventory in delivery chests"
		};
		case 5 -> lines = new String[]{
				"drop: drops held main hand item",
				"'halt' or 'stop' stops the character",
				"come: makes character follow you",
				"gohome: goes home without sleeping",
				"gosleep: goes home with sleeping"
		};
		case 6 -> lines = new String[]{
				"getonlyfood: goes home to collect only food",
				"getonlywater: goes home to collect only water",
				"'getmeal', 'getfood': goes home to collect both food and water"
		};
		case 7 -> lines = new String[]{

		};
		case 8 -> lines = new String[]{

		};
		case 9 -> lines = new String[]{

		};
		case 10 -> lines = new String[]{

		};

		default -> lines = new String[]{
				"Page " + pageNumber + ": (No content yet)"
		};
		}

		String text = String.join("\n", lines);
		String json = Component.Serializer.m_130703_(Component.m_237113_(text));

		return StringTag.m_129297_(json);
	}
}
