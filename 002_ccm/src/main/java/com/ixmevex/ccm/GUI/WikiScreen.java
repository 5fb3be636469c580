/*
 * Shows an in-game wiki built from the `.md` files found under the resource folder "wiki". m_7856_
 * lists and orders the pages, then builds the navigation buttons and the search box. loadContent
 * reads one page and hands its text to parseAndWrapContent, which turns each source line into
 * LineData rows: image rows, blank spacers or wrapped text. calculateScrollbarDimensions then
 * sizes the scrollbar. m_88315_ draws the rows offset by scrollOffset, and getStyleAt repeats that
 * same layout to find the link under the mouse, so the two must stay in step.
 */
package com.ixmevex.ccm.GUI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.NotNull;

public class WikiScreen extends Screen {

    /**
     * Matches markdown-style links such as "[Jobs](jobs)". It is non-greedy, so two links on one
     * line stay separate; group 1 is the shown text and group 2 is the page id that a click loads.
     */
    private static final Pattern LINK_PATTERN = Pattern.compile("\\[(.*?)]\\((.*?)\\)");
    /**
     * Pages named here come first, in this order; any other page follows them in alphabetical
     * order.
     */
    private static final List<String> CUSTOM_PAGE_ORDER = List.of(
            "index",
            "start",
            "companions",
            "commands",
            "governing",
            "jobs",
            "scrollsystem",
            "gate_and_walls",
            "battlesystem",
            "tournaments",
            "feasts",
            "blocks",
            "architecture",
            "credits"
    );

    /**
     * One rendered row: either a wrapped text segment drawn at scale, or an image when image is
     * non-null. isBlank marks a spacer row that adds half a font line of extra height on top of
     * its own line.
     */
    private static class LineData {
        public final Component component;
        public final FormattedCharSequence wrappedSequence;
        public final float scale;
        public final boolean isBlank;

        public final ResourceLocation image;
        public final int imageWidth;
        public final int imageHeight;

        public LineData(Component component, FormattedCharSequence wrappedSequence, float scale) {
            this(component, wrappedSequence, scale, false, null, 0, 0);
        }

        public LineData(Component component, FormattedCharSequence wrappedSequence, float scale, boolean isBlank) {
            this(component, wrappedSequence, scale, isBlank, null, 0, 0);
        }

        /**
         * Square image: the single size is used for both width and height.
         */
        public LineData(ResourceLocation image, int imageHeight) {
            this(Component.m_237119_(), FormattedCharSequence.f_13691_, 1.0F, false, image, imageHeight, imageHeight);
        }

        public LineData(ResourceLocation image, int imageWidth, int imageHeight) {
            this(Component.m_237119_(), FormattedCharSequence.f_13691_, 1.0F, false, image, imageWidth, imageHeight);
        }

        private LineData(Component component, FormattedCharSequence wrappedSequence, float scale, boolean isBlank, ResourceLocation image, int imageWidth, int imageHeight) {
            this.component = component;
            this.wrappedSequence = wrappedSequence;
            this.scale = scale;
            this.isBlank = isBlank;
            this.image = image;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }

        public boolean isImage() { return image != null; }
    }

    /**
     * Page id with the "wiki/" prefix and ".md" suffix removed, e.g. "jobs" for "wiki/jobs.md".
     */
    private String currentPage = "index";
    /**
     * Position of currentPage in availablePages; it is -1 when a loaded page, such as a link
     * target, is not in the list.
     */
    private int currentPageIndex = 0;

    private final List<LineData> wrappedLines = new ArrayList<>();
    private final List<String> availablePages = new ArrayList<>();

    /**
     * Pixels scrolled down, kept between 0 and scrollbarMaxOffset by the scroll and drag handlers.
     */
    private double scrollOffset = 0;
    private int totalTextHeight = 0;
    private int scrollbarThumbHeight = 0;
    private int scrollbarMaxOffset = 0;
    private boolean isDraggingScrollbar = false;
    /**
     * Mouse y and scrollOffset captured when a thumb drag starts; m_7979_ computes the new offset
     * relative to them.
     */
    private double dragMouseY = 0.0;
    private double dragScrollStart = 0.0;

    private Button prevButton;
    private Button homeButton;
    private Button nextButton;
    private EditBox searchBox;
    private final List<String> searchResults = new ArrayList<>();

    private static final float TEXT_SCALE = 1.0F;

    public WikiScreen() {
        super(Component.m_237113_("In-game Wiki"));
    }

    /** Opens this screen: the item calls it on the client only, so a dedicated server loads the item without the client's screen classes. */
    public static void open() {
        Minecraft.m_91087_().m_91152_(new WikiScreen());
    }

    @Override
    protected void m_7856_() {
        // The widget list is cleared first so that a re-run, for example after a resize, does not
        // stack duplicate buttons.
        super.m_7856_();
        this.m_169413_();

        try {
            // Lists every ".md" resource under "wiki" and strips the prefix and suffix, so
            // "wiki/feasts.md" becomes "feasts".
            List<String> allPages = Minecraft.m_91087_().m_91098_()
                    .m_214159_("wiki", path -> path.m_135815_().endsWith(".md"))
                    .keySet().stream()
                    .map(path -> path.m_135815_().replace("wiki/", "").replace(".md", ""))
                    .toList();

            availablePages.clear();
            availablePages.addAll(allPages.stream()
                    .sorted((page1, page2) -> {
                        int index1 = CUSTOM_PAGE_ORDER.indexOf(page1);
                        int index2 = CUSTOM_PAGE_ORDER.indexOf(page2);

                        if (index1 != -1 && index2 != -1) {
                            return Integer.compare(index1, index2);
                        }

                        if (index1 != -1) return -1;
                        if (index2 != -1) return 1;

                        return page1.compareTo(page2);
                    })
                    .toList());

        } catch (Exception e) {
            System.out.println("Failed to load wiki page list" + e);
        }

        // If the remembered page is missing from the list, the first available page is shown
        // instead; an empty list leaves currentPage unchanged.
        currentPageIndex = availablePages.indexOf(currentPage);
        if (currentPageIndex == -1) {
            currentPageIndex = 0;
            if (!availablePages.isEmpty()) currentPage = availablePages.get(currentPageIndex);
        }

        int buttonWidth = 60;
        int buttonSpacing = 5;
        // Three 60-wide buttons with two 5-pixel gaps span 190 pixels. On a width of 400, startX
        // is 105 and the buttons start at 105, 170 and 235.
        int totalButtonsWidth = (buttonWidth * 3) + (buttonSpacing * 2);
        int startX = (this.f_96543_ / 2) - (totalButtonsWidth / 2);

        this.prevButton = this.m_142416_(Button.m_253074_(Component.m_237113_("<<"), button -> {
            // Clamped at the first page. A currentPageIndex of -1 yields 0, which differs, so the
            // first page loads.
            int newIndex = Math.max(0, currentPageIndex - 1);
            if (newIndex != currentPageIndex) {
                loadContent(availablePages.get(newIndex));
            }
        }).m_252794_(startX, 10).m_253046_(buttonWidth, 20).m_253136_());

        this.homeButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Home"), button -> {
            loadContent("index");
        }).m_252794_(startX + buttonWidth + buttonSpacing, 10).m_253046_(buttonWidth, 20).m_253136_());

        this.nextButton = this.m_142416_(Button.m_253074_(Component.m_237113_(">>"), button -> {
            // Clamped at the last page; from index -1 this also goes to the first page.
            int newIndex = Math.min(availablePages.size() - 1, currentPageIndex + 1);
            if (newIndex != currentPageIndex) {
                loadContent(availablePages.get(newIndex));
            }
        }).m_252794_(startX + (buttonWidth + buttonSpacing) * 2, 10).m_253046_(buttonWidth, 20).m_253136_());

        int searchBoxWidth = this.f_96543_ - 40;
        this.searchBox = new EditBox(this.f_96547_, 20, 40, searchBoxWidth, 20, Component.m_237113_("Search..."));
        this.searchBox.m_257771_(Component.m_237113_("Search for a page...").m_130940_(ChatFormatting.GRAY));
        this.searchBox.m_94202_(0xFFFFFFFF);
        // Recomputes the suggestion list on every edit of the search text.
        this.searchBox.m_94151_(text -> updateSearchSuggestions());
        this.m_142416_(this.searchBox);

        // Runs last because loadContent calls calculateScrollbarDimensions, which reads
        // searchBox's height.
        loadContent(this.currentPage);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFFE0C8A0);
    }

    private void updateSearchSuggestions() {
        this.searchResults.clear();
        // Case-insensitive substring match: typing "GATE" lists "gate_and_walls".
        String searchText = this.searchBox.m_94155_().trim().toLowerCase();
        if (!searchText.isEmpty()) {
            availablePages.stream()
                    .filter(page -> page.toLowerCase().contains(searchText))
                    .forEach(this.searchResults::add);
        }
    }

    private void loadContent(String pageId) {
        // Clearing the search text here means choosing a suggestion or a link does not leave the
        // old query in the box.
        this.currentPage = pageId;
        this.wrappedLines.clear();
        if (this.searchBox != null) this.searchBox.m_94144_("");

        // Ids from links or Home may be outside availablePages, which makes this -1.
        this.currentPageIndex = availablePages.indexOf(pageId);
        ResourceLocation pageLocation = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "wiki/" + pageId + ".md");
        Optional<Resource> resourceOptional = Minecraft.m_91087_().m_91098_().m_213713_(pageLocation);

        if (resourceOptional.isPresent()) {
            // The whole file is joined with "\n" and then split again line by line in
            // parseAndWrapContent.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(resourceOptional.get().m_215507_(), StandardCharsets.UTF_8))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) sb.append(line).append("\n");
                parseAndWrapContent(sb.toString());
            } catch (IOException e) {
                // These error rows are added directly and do not go through parseAndWrapContent,
                // so the "#" is not read as a heading here.
                this.wrappedLines.add(new LineData(Component.m_237113_("# Error").m_130940_(ChatFormatting.RED), FormattedCharSequence.f_13691_, 1.0F));
                this.wrappedLines.add(new LineData(Component.m_237113_("Could not read page: " + pageId).m_130940_(ChatFormatting.RED), FormattedCharSequence.f_13691_, 1.0F));
                e.printStackTrace();
            }
        } else {
            this.wrappedLines.add(new LineData(Component.m_237113_("# Error").m_130940_(ChatFormatting.RED), FormattedCharSequence.f_13691_, 1.0F));
            this.wrappedLines.add(new LineData(Component.m_237113_("Could not load page: " + pageId).m_130940_(ChatFormatting.RED), FormattedCharSequence.f_13691_, 1.0F));
        }
        // A newly loaded page always starts at the top.
        this.scrollOffset = 0;
        this.calculateScrollbarDimensions();
    }

    private void calculateScrollbarDimensions() {
        this.totalTextHeight = 0;
        for (LineData line : this.wrappedLines) {
            // Images count their declared height here, while text rows count one font line times
            // their scale.
            if (line.isImage()) {
                this.totalTextHeight += line.imageHeight;
            } else {
                this.totalTextHeight += (int)(this.f_96547_.f_92712_ * line.scale);
            }
            if (line.isBlank) this.totalTextHeight += (int)(this.f_96547_.f_92712_ * 0.5F);
        }

        // The visible band runs from below the search box down to 40 pixels above the bottom edge.
        int contentHeight = (this.f_96544_ - 80) - this.searchBox.m_93694_() - 5;

        if (this.totalTextHeight > contentHeight) {
            // The thumb height is proportional to the visible fraction. Example: a visible band of
            // 135 and content of 270 give a thumb of 67 and a maximum offset of 135. The thumb is
            // never shorter than 10.
            this.scrollbarThumbHeight = (int) (((float) contentHeight / this.totalTextHeight) * contentHeight);
            if (this.scrollbarThumbHeight < 10) this.scrollbarThumbHeight = 10;
            this.scrollbarMaxOffset = this.totalTextHeight - contentHeight;
        } else {
            // Content that fits gives a full-height thumb and no scrolling; m_88315_ then draws no
            // scrollbar.
            this.scrollbarThumbHeight = contentHeight;
            this.scrollbarMaxOffset = 0;
        }
    }

    private void parseAndWrapContent(String content) {
        this.wrappedLines.clear();
        String[] lines = content.split("\n");

        for (String rawLine : lines) {
            if (rawLine == null) rawLine = "";

            // Removes invisible or special characters so they do not reach the font as odd glyphs,
            // and turns non-breaking spaces into normal spaces.
            rawLine = rawLine
                    .replace('\u00A0', ' ')
                    .replace("\uFEFF", "")
                    .replace("\u200B", "")
                    .replace("\u00AD", "")
                    .replace("\u00C1", "");

            // "&nbsp;" becomes an arrow, and backslash escapes are undone so "\\*" shows a literal
            // star.
            rawLine = rawLine.replace("&nbsp;", "\u2192");
            rawLine = rawLine.replace("\\*", "*").replace("\\#", "#").replace("\\-", "-").replace("\\&", "&");
            rawLine = rawLine.replace("\t", "    ");

            MutableComponent currentComponent = Component.m_237119_();

            // The directive can be anywhere in the line, with an optional size: showImage =
            // "castle.png", 200, 120 gives wiki/images/castle.png at 200x120. Without a size it is
            // 100x100. Any other text on that line is dropped. Digits too long for an int make
            // parseInt throw.
            Pattern imagePattern = Pattern.compile("showImage\\s*=\\s*\"([^\"]+)\"(?:\\s*,\\s*(\\d+)\\s*,\\s*(\\d+))?");
            Matcher imgMatcher = imagePattern.matcher(rawLine);

            if (imgMatcher.find()) {
                String filename = imgMatcher.group(1);
                ResourceLocation imgRes = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "wiki/images/" + filename);
                int sizeX = 100;
                int sizeZ = 100;
                if (imgMatcher.group(2) != null && imgMatcher.group(3) != null) {
                    sizeX = Integer.parseInt(imgMatcher.group(2));
                    sizeZ = Integer.parseInt(imgMatcher.group(3));
                }
                wrappedLines.add(new LineData(imgRes, sizeX, sizeZ));
                continue;
            }

            // A dash or star needs whitespace after it to count as a bullet, so "**bold**" or "-5"
            // stays unchanged. The leading indent is kept before the "•".
            Matcher bulletDash = Pattern.compile("^(\\s*)-\\s+(.*)").matcher(rawLine);
            Matcher bulletStar = Pattern.compile("^(\\s*)\\*\\s+(.*)").matcher(rawLine);

            if (bulletDash.find()) {
                String indent = bulletDash.group(1);
                rawLine = indent + "• " + bulletDash.group(2);
            } else if (bulletStar.find()) {
                String indent = bulletStar.group(1);
                rawLine = indent + "• " + bulletStar.group(2);
            }

            // A spacer goes between every pair of text source lines, but none at the very start
            // and none right after an image row. Wrapped pieces of one source line get no spacer
            // between them.
            if (!this.wrappedLines.isEmpty() && !this.wrappedLines.get(this.wrappedLines.size() - 1).isBlank) {
                this.wrappedLines.add(new LineData(Component.m_237119_(), FormattedCharSequence.f_13691_, 1.0F, true));
            }

            float scale;
            // "##" must be tested before "#", since every "##" line also starts with "#". "### X"
            // becomes "# X" at scale 1.25.
            if (rawLine.startsWith("##")) {
                rawLine = rawLine.substring(2).trim();
                scale = 1.25F;
            } else if (rawLine.startsWith("#")) {
                rawLine = rawLine.substring(1).trim();
                scale = 1.50F;
            } else {
                scale = 1.0F;
            }

            Matcher matcher = LINK_PATTERN.matcher(rawLine);
            int lastIndex = 0;

            // Splits the line into plain pieces and link pieces. "See [Jobs](jobs) now" becomes
            // "See ", a blue underlined "Jobs" whose hover shows "jobs" and whose CHANGE_PAGE
            // click value is "jobs", then " now".
            while (matcher.find()) {
                String preLinkText = rawLine.substring(lastIndex, matcher.start());
                currentComponent.m_7220_(Component.m_237113_(preLinkText));

                String linkText = matcher.group(1);
                String linkPath = matcher.group(2);

                Style linkStyle = Style.f_131099_.m_131140_(ChatFormatting.BLUE).m_131162_(true)
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(linkPath)))
                        .m_131142_(new ClickEvent(ClickEvent.Action.CHANGE_PAGE, linkPath));

                currentComponent.m_7220_(Component.m_237113_(linkText).m_130948_(linkStyle));
                lastIndex = matcher.end();
            }

            String postLinkText = rawLine.substring(lastIndex);
            currentComponent.m_7220_(Component.m_237113_(postLinkText));

            // Wrap width is divided by scale so the text fits after scaling. With f_96543_ at 400
            // and scale 1.5, lines wrap at 240 units, which draw as 360 pixels. Every segment
            // stores the whole line's component.
            this.f_96547_.m_92923_(currentComponent, (int)((this.f_96543_ - 40) / scale)).forEach(wrappedSequence ->
                    this.wrappedLines.add(new LineData(currentComponent, wrappedSequence, scale))
            );
        }
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        // Once scrolled, the buttons and search box are hidden and text may be drawn up to y 10,
        // using the space they took.
        boolean scrolled = this.scrollOffset > 0;
        this.searchBox.f_93624_ = !scrolled;
        this.prevButton.f_93624_ = !scrolled;
        this.homeButton.f_93624_ = !scrolled;
        this.nextButton.f_93624_ = !scrolled;

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        int contentX = this.f_96543_ / 2 - (this.f_96543_ - 40) / 2;
        int contentY = 40 + this.searchBox.m_93694_() + 5;
        int pageEdgeY = 10;

        int visibilityTop = scrolled ? pageEdgeY : contentY;

        // Suggestions are drawn as one-font-line rows directly below the search box; m_6375_
        // hit-tests the same rows.
        if (!scrolled && !this.searchBox.m_94155_().trim().isEmpty()) {
            int suggestionY = this.searchBox.m_252907_() + this.searchBox.m_93694_() + 2;
            for (String result : this.searchResults) {
                guiGraphics.m_280509_(this.searchBox.m_252754_(), suggestionY, this.searchBox.m_252754_() + this.searchBox.m_5711_(), suggestionY + this.f_96547_.f_92712_, 0xA0000000);
                guiGraphics.m_280488_(this.f_96547_, result, this.searchBox.m_252754_() + 2, suggestionY, 0xFFFFFFFF);
                suggestionY += this.f_96547_.f_92712_;
            }
        }

        int currentY = contentY;

        for (LineData lineData : this.wrappedLines) {
            // currentY is the layout position; subtracting scrollOffset gives the screen position.
            int drawY = (int)(currentY - this.scrollOffset);

            // --- IMAGE RENDERING LOGIC ---
            if (lineData.isImage()) {
                int baseWidth = lineData.imageWidth;
                int baseHeight = lineData.imageHeight;

                int availableWidth = (this.f_96543_ - 40) - 40;
                // Images wider than f_96543_ minus 80 shrink proportionally and are never
                // enlarged. With f_96543_ at 400, a 640x200 image draws at 320x100.
                double imgScale = Math.min(1.0, (double) availableWidth / baseWidth);

                int targetWidth = (int)(baseWidth * imgScale);
                int targetHeight = (int)(baseHeight * imgScale);

                // Each row is drawn whole or not at all, with no clipping; images only need some
                // part inside the band.
                if (drawY + targetHeight >= visibilityTop && drawY <= this.f_96544_ - 40) {
                    guiGraphics.m_280411_(
                            lineData.image,
                            contentX, drawY,
                            targetWidth, targetHeight,
                            0, 0,
                            baseWidth, baseHeight,
                            baseWidth, baseHeight
                    );
                }
                // Layout advances by the scaled image height, which getStyleAt repeats exactly.
                currentY += targetHeight;
                continue;
            }

            if (drawY >= visibilityTop && drawY <= this.f_96544_ - 40) {
                guiGraphics.m_280168_().m_85836_();
                guiGraphics.m_280168_().m_85841_(lineData.scale, lineData.scale, lineData.scale);

                // Coordinates are in scaled space after m_85841_, so positions are divided by
                // scale. The max keeps the text from starting above visibilityTop.
                int finalY = (int)Math.max(visibilityTop / lineData.scale, drawY / lineData.scale);

                guiGraphics.m_280649_(this.f_96547_, lineData.wrappedSequence, (int)(contentX / lineData.scale), finalY, 0xFF000000, false);

                guiGraphics.m_280168_().m_85849_();
            }
            currentY += (int)(this.f_96547_.f_92712_ * lineData.scale);
            if (lineData.isBlank) currentY += (int)(this.f_96547_.f_92712_ * 0.5F);
        }

        // Shows a link's hover text, the page id, when the mouse is over one.
        guiGraphics.m_280304_(this.f_96547_, this.getStyleAt(mouseX, mouseY), mouseX, mouseY);

        if (this.scrollbarMaxOffset > 0) {
            int scrollbarX = this.f_96543_ - 25;
            int scrollbarY = contentY;
            int scrollbarHeight = this.f_96544_ - 40 - contentY;
            guiGraphics.m_280509_(scrollbarX, scrollbarY, scrollbarX + 6, scrollbarY + scrollbarHeight, 0x80FFFFFF);
            // Thumb position is proportional to the scroll. Offset 67.5 of 135 on a 135-pixel
            // track with a 67-pixel thumb puts the thumb at contentY plus 34.
            double scrollPercent = this.scrollOffset / this.scrollbarMaxOffset;
            int thumbY = scrollbarY + (int)(scrollPercent * (scrollbarHeight - this.scrollbarThumbHeight));
            guiGraphics.m_280509_(scrollbarX, thumbY, scrollbarX + 6, thumbY + this.scrollbarThumbHeight, 0xFFFFFFFF);
        }
    }

    /**
     * Walks the rows with the same arithmetic as m_88315_ and returns the style of the character
     * under the mouse. It returns null over images, outside the visible band, or left of the text.
     */
    private Style getStyleAt(double mouseX, double mouseY) {
        int contentX = this.f_96543_ / 2 - (this.f_96543_ - 40) / 2;
        int contentY = 40 + this.searchBox.m_93694_() + 5;
        int visibilityTop = this.scrollOffset > 0 ? 10 : contentY;
        int currentY = contentY;
        for (LineData lineData : this.wrappedLines) {
            int drawY = (int)(currentY - this.scrollOffset);
            if (lineData.isImage()) {
                double imgScale = Math.min(1.0, (double) ((this.f_96543_ - 40) - 40) / lineData.imageWidth);
                currentY += (int)(lineData.imageHeight * imgScale);
                continue;
            }
            int lineHeight = (int)(this.f_96547_.f_92712_ * lineData.scale);
            if (drawY >= visibilityTop && drawY <= this.f_96544_ - 40 && mouseY >= drawY && mouseY < drawY + lineHeight) {
                // Converts the mouse x into the line's scaled space before asking the font which
                // character it covers.
                int x = (int)(mouseX / lineData.scale) - (int)(contentX / lineData.scale);
                return x < 0 ? null : this.f_96547_.m_92865_().m_92338_(lineData.wrappedSequence, x);
            }
            currentY += lineHeight;
            if (lineData.isBlank) currentY += (int)(this.f_96547_.f_92712_ * 0.5F);
        }
        return null;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each scroll unit moves 10 pixels, clamped to the scrollable range.
        this.scrollOffset -= delta * 10;
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, this.scrollbarMaxOffset));
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int suggestionY = this.searchBox.m_252907_() + this.searchBox.m_93694_() + 2;
        int suggestionX = this.searchBox.m_252754_();

        // Suggestion clicks are checked first, so they win over content lying under the suggestion
        // list.
        if (!this.searchResults.isEmpty()) {
            for (String result : this.searchResults) {
                if (mouseX >= suggestionX && mouseX <= suggestionX + this.searchBox.m_5711_() &&
                        mouseY >= suggestionY && mouseY <= suggestionY + this.f_96547_.f_92712_) {
                    this.loadContent(result);
                    return true;
                }
                suggestionY += this.f_96547_.f_92712_;
            }
        }

        Style clickedStyle = button == 0 ? this.getStyleAt(mouseX, mouseY) : null;
        // Only left clicks on a CHANGE_PAGE link navigate; its value is used directly as the page
        // id.
        if (clickedStyle != null && clickedStyle.m_131182_() != null && clickedStyle.m_131182_().m_130622_() == ClickEvent.Action.CHANGE_PAGE) {
            this.loadContent(clickedStyle.m_131182_().m_130623_());
            return true;
        }

        // The scrollbar only exists (and can only be dragged) when the page is scrollable
        if (button == 0 && this.scrollbarMaxOffset > 0) {
            int scrollbarX = this.f_96543_ - 25;
            int scrollbarY = 40 + this.searchBox.m_93694_() + 5;
            int scrollbarHeight = this.f_96544_ - 40 - scrollbarY;
            double scrollPercent = this.scrollOffset / this.scrollbarMaxOffset;
            int thumbY = scrollbarY + (int)(scrollPercent * (scrollbarHeight - this.scrollbarThumbHeight));
            // Only a press on the thumb itself starts a drag; clicks elsewhere on the track fall
            // through to the superclass.
            if (mouseX >= scrollbarX && mouseX <= scrollbarX + 6 && mouseY >= thumbY && mouseY <= thumbY + this.scrollbarThumbHeight) {
                this.isDraggingScrollbar = true;
                this.dragMouseY = mouseY;
                this.dragScrollStart = this.scrollOffset;
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.isDraggingScrollbar) {
            int scrollbarHeight = this.f_96544_ - 40 - (40 + this.searchBox.m_93694_() + 5);
            double dragDistance = mouseY - this.dragMouseY;
            // Converts thumb pixels into content pixels. A maximum offset of 135 over 68 free
            // track pixels makes each dragged pixel scroll about 1.99 pixels.
            double scrollFactor = this.scrollbarMaxOffset / (double)(scrollbarHeight - this.scrollbarThumbHeight);
            this.scrollOffset = this.dragScrollStart + (dragDistance * scrollFactor);
        }
        // The clamp also runs when not dragging, so it only pulls an out-of-range offset back into
        // range.
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, this.scrollbarMaxOffset));
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Ends a thumb drag on left-button release; other releases go to the superclass.
        if (button == 0 && this.isDraggingScrollbar) {
            this.isDraggingScrollbar = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }
}
