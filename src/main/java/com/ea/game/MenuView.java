/*
 * Lays out, paints and drives a key-controlled menu holding up to maxItems entries. Callers size
 * it with setCapacity and initGroups, then add entries with addEntry, addItem or addGroup. They
 * set fonts, icons and bounds, then call layout(), which turns itemData into layoutData and view
 * sizes; it does nothing while layoutValid holds, and most setters clear that flag. The paint
 * methods draw a title header and then the body, clipped and shifted by scrollOffset. handleKey
 * moves selectedIndex, steps item values, pages or shifts table columns, and reports each action
 * through Resources.sendEvent. Each item takes seven ints in itemData and seven in layoutData,
 * starting at index item * 7.
 */
package com.ea.game;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Each itemData record holds, by offset: 0 type, 1 id passed to events, 2 label text id, 3 first
 * value text id, 4 value count, 5 current value index, 6 flag bits. Types used below: 1 and 2
 * plain labels (2 is what addItem adds), 3 to 5 label-plus-value rows (4 and 5 can be stepped, 5
 * shows a number), and 6 a table row added by addGroup. The matching layoutData record holds 0
 * label x, 1 label y, 2 value x or -1, 3 icon x, 4 icon y, 5 width and 6 height, all relative to
 * the body origin before scrolling.
 */
class MenuView {
    /**
     * Set by setCapacity. addEntry and addGroup drop new items once itemCount reaches it, and
     * repeatScroll uses it as the most key presses it will try.
     */
    private int maxItems;
    private int itemCount;
    /**
     * Stays -1 after reset until layout() sets it to 0. The paint and key paths index itemData
     * with selectedIndex * 7, so they depend on layout having run first.
     */
    int selectedIndex;
    private int previousIndex;
    int[] itemData;
    /**
     * When 0 or more, key 5 sends event 0 carrying this id.
     */
    int focusIndex;
    /**
     * When 0 or more, key 0 sends event 0 with this id instead of acting on the selected item.
     */
    private int scrollTarget;
    private int[] layoutData;
    /**
     * Mode 2 shows one item at a time, with page arrows beside it. Modes 0 and 1 stack the items
     * as a vertical list. The constructor starts in mode 2, and setVerticalMode switches to 0.
     */
    private int layoutMode;
    /**
     * Horizontal placement of plain items and table rows: 0 centered, 1 left with padding, 2
     * right.
     */
    private int alignMode;
    /**
     * While an item with flag 2 is painted and animTimer has reached 50, animStep moves one step
     * and animTimer resets to 0. animStep runs up to 4, turns and runs down to -4, then turns
     * again; animReverse records which way it is moving.
     */
    private int animStep;
    int animTimer;
    private boolean animReverse;
    /**
     * Shared by paintBody and the group-row painters. paintBody sets it to the on-screen body
     * area, and the row painters then overwrite its x and width with their own cell span. The
     * arrow placement at the end of paintBody reads whatever it holds at that point.
     */
    private Helper contentRect = new Helper();
    private TextRenderer normalFont;
    private TextRenderer selectedFont;
    private TextRenderer headerFont;
    private TextRenderer altFont;
    /**
     * Cleared by reset, addEntry, addGroup, setCapacity and the layout-affecting setters. layout()
     * does its work only while this is false, and several getters return -1 while it is false.
     */
    boolean layoutValid;
    /**
     * wrapAround lets selection and row paging run past either end, and keeps both scroll arrows
     * showing. wrapSelection lets item values roll over in stepValue.
     */
    private boolean wrapAround;
    private boolean wrapSelection;
    /**
     * When true, paintHeader draws a border around viewWidth by viewHeight, and layout forces the
     * view to maxWidth by maxHeight.
     */
    boolean fixedBounds;
    int paletteIndex;
    /**
     * Set by layout in list modes when the stacked items are taller than contentHeight. It gates
     * clampScroll, repeatScroll, the scroll offset applied while painting, and the arrows or
     * scroll bar.
     */
    private boolean needsScroll;
    private int firstVisible;
    /**
     * Pixel offset of the list, kept between 0 and maxScroll. maxScroll is set by layout to
     * totalHeight - contentHeight.
     */
    private int scrollOffset;
    private int maxScroll;
    /**
     * Horizontal shift of the body, always 0 or negative. Table columns to the left scroll off as
     * columnIndex grows.
     */
    private int contentOffsetX;
    /**
     * columnIndex is the current table column for horizontal paging. rowIndex is the page for
     * vertical paging of the expanded scroll bar. Both place the scroll thumb.
     */
    private int columnIndex;
    private int rowIndex;
    int anchorX;
    int anchorY;
    /**
     * contentWidth and contentHeight are the body size after layout, clamped between the min and
     * max sizes. The max values bound the clamp.
     */
    private int contentWidth;
    private int contentHeight;
    private int maxWidth;
    private int maxHeight;
    // the height given to setMaxSize, from which each layout cuts maxHeight to whole rows
    private int requestedMaxHeight;
    private int minWidth;
    private int minHeight;
    /**
     * padding is the horizontal inset and the gap between table columns. spacing is the vertical
     * gap between items and around the header. indent is added after a label and after each value
     * when a row's width is measured.
     */
    private int padding;
    private int spacing;
    private int indent;
    /**
     * Set by setHorizontal. When true and the list scrolls, a scroll bar with caps and a thumb is
     * drawn instead of up and down arrows.
     */
    boolean expanded;
    private boolean lockedPosition;
    /**
     * 0 draws the scroll bar vertically beside the body. 1 draws it horizontally along maxHeight.
     * setDirection turns any other value into 0.
     */
    private int scrollBarOrientation;
    private int scrollStartIcon;
    private int scrollEndIcon;
    private int scrollBarColor;
    private int scrollThumbColor;
    /**
     * Geometry of the expanded scroll bar. The start and end sizes are the lengths of the cap
     * images along the bar. scrollSpan is the bar length, scrollStep the distance the thumb moves
     * per page, and pageCount the last page index.
     */
    private int scrollStartSize;
    private int scrollEndSize;
    private int scrollX;
    private int scrollY;
    private int scrollSpan;
    private int scrollStep;
    private int pageCount;
    private Helper scrollBounds;
    private Helper scrollThumb;
    /**
     * Source of every icon drawn here. Each use first selects an animation by index, and sometimes
     * a palette, then reads its size or renders it.
     */
    private AnimationPlayer imageBank;
    /**
     * Indices into imageBank, where -1 means none. The page icons mark the value of a selected
     * value row, or the neighbours in mode 2. Header and footer icons frame the selected item, and
     * the arrows show that the list scrolls.
     */
    private int selectedIconIndex;
    private int selectedFocusIcon;
    private int pageIconIndex;
    private int pageIconAltIndex;
    private int upArrowIndex;
    private int downArrowIndex;
    private int headerIconIndex;
    private int footerIconIndex;
    private int subIconIndex;
    int cursorShift;
    /**
     * When set, label text of items with flag 11 uses selectedFont outside display mode 2.
     */
    boolean useAltFont;
    private Image backImage;
    private Style backStyle;
    private int titleIconIndex;
    /**
     * -1 turns the feature off. paintHeader fills the view rectangle with outlineColor, blended by
     * outlineAlpha unless that is -1. markerIndex is the fill colour of a strip behind a text-only
     * title.
     */
    int outlineColor;
    int outlineAlpha;
    int markerIndex;
    /**
     * Fill colours for the bar drawn behind items that carry flag 10. selectedColor is used for
     * the selected item and normalColor for the rest.
     */
    private int normalColor;
    private int selectedColor;
    private unnamed.Text titleText;
    /**
     * titleWidth is the measured title text, used for right alignment. titleBlockWidth and
     * titleBlockHeight give the space the title takes, including 2 * spacing of height, or 0 when
     * there is no title.
     */
    private int titleWidth;
    private int titleBlockWidth;
    private int titleBlockHeight;
    /**
     * Outer size of the view. It is used for the outline, the border and centering, while
     * contentWidth and contentHeight size the body.
     */
    private int viewWidth;
    private int viewHeight;
    int titleAlign;
    int titleOffset;
    /**
     * Table data. itemGroups[g] is a flat, row-major array of cells read from groupOffsets[g],
     * holding groupSizes[g] rows of `columns` cells. columnWidths holds the widest cell of each
     * column across all groups.
     */
    private int[] groupSizes;
    private int columns;
    private int[] groupOffsets;
    private unnamed.Text[][] itemGroups;
    private int[] columnWidths;
    private int maxGroups;
    private int groupCount;
    /**
     * Index of the item (not the group) whose table row starts with a heading, or -1. The paint
     * methods draw that row fixed above the scrolled body and skip it in the list.
     */
    private int titleGroup;
    /**
     * Icon sizes refreshed by measureIcons. Header and footer come from the header and footer
     * icons, top and bottom from the two page icons. Each is 0 when that icon is absent.
     */
    private int headerLeftWidth;
    private int footerLeftWidth;
    private int topIconWidth;
    private int bottomIconWidth;
    private int headerLeftHeight;
    private int footerLeftHeight;
    private int topIconHeight;
    private int bottomIconHeight;
    /**
     * Label text for each item, filled from the label id by addEntry. It is null for table rows
     * and for ids with no text.
     */
    private unnamed.Text[] itemLabels;
    /**
     * handleKey sends selection and confirm events only while this is non-null. The events
     * themselves go through the static Resources.sendEvent.
     */
    private Resources commandSink;
    private unnamed.Text tempLabel;

    /**
     * Sets the defaults: mode 2, centered alignment, 5 px padding, spacing and indent, and no
     * icons. It also builds the alternate font. reset() runs while maxGroups is still 0, so
     * clearGroups touches no group array. Because both capacities start at 0, addEntry and
     * addGroup drop every item until setCapacity and initGroups give them room.
     */
    public MenuView() {
        scrollBounds = new Helper();
        scrollThumb = new Helper();
        itemLabels = null;
        tempLabel = new unnamed.Text();
        alignMode = 0;
        titleAlign = 0;
        layoutMode = 2;
        wrapSelection = true;
        indent = 5;
        spacing = 5;
        padding = 5;
        selectedFocusIcon = -1;
        selectedIconIndex = -1;
        pageIconAltIndex = -1;
        pageIconIndex = -1;
        downArrowIndex = -1;
        upArrowIndex = -1;
        subIconIndex = -1;
        footerIconIndex = -1;
        headerIconIndex = -1;
        scrollSpan = -1;
        rowIndex = 0;
        cursorShift = 0;
        useAltFont = false;
        contentRect.set(0, 0, 0, 0);
        reset();
        altFont = new TextRenderer(2);
        try {
            // An IOException while setting up the alternate font is printed, and construction
            // continues.
            altFont.setupTextSized(1938, 1942, 1939, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        altFont.setColor(16711680);
    }

    /**
     * Drops any earlier group arrays and allocates slots for 20 groups. columns is reset to 0, so
     * table rows measure as zero width until setColumns is called again.
     */
    public final void initGroups(int i) {
        if (maxGroups > 0) {
            clearGroups();
            itemGroups = null;
            groupSizes = null;
            groupOffsets = null;
        }
        maxGroups = 20;
        groupCount = 0;
        columns = 0;
        itemGroups = new unnamed.Text[maxGroups][];
        groupSizes = new int[maxGroups];
        groupOffsets = new int[maxGroups];
        columnWidths = null;
        for (int k = 0; k < maxGroups; k++)
            itemGroups[k] = null;
    }

    /**
     * Moves scrollOffset just far enough to show the whole selected item. Example: item top 120,
     * height 20, contentHeight 100 and offset 0 give a bottom of 140, which is more than 100, so
     * the offset becomes 40. If maxScroll is 30 the offset stops at 30. An offset of 1 or less
     * snaps to 0.
     */
    private void clampScroll() {
        if (!needsScroll)
            return;
        int i = selectedIndex * 7;
        // Scrolling up to an item above the view also makes it the first item painted.
        if (layoutData[i + 1] < scrollOffset) {
            firstVisible = selectedIndex;
            scrollOffset = layoutData[i + 1];
        }
        if (layoutData[i + 1] + layoutData[i + 6] > contentHeight + scrollOffset) {
            scrollOffset = layoutData[i + 1] + layoutData[i + 6] - contentHeight;
        }
        if (scrollOffset <= 1) {
            scrollOffset = 0;
            return;
        }
        if (scrollOffset > maxScroll)
            scrollOffset = maxScroll;
    }

    // Repeats the key until the scroll position changes or every item was tried.
    private void repeatScroll(int i) {
        if (!needsScroll)
            return;
        // The count is bounded by maxItems, so a selection pinned at an end without wrap, where
        // the offset never moves, stops after maxItems presses.
        int startOffset = scrollOffset;
        for (int j = maxItems; j > 0 && scrollOffset == startOffset; j--)
            handleKey(i);
    }

    /**
     * Empties the menu to no items and no selection, and forgets the title, colours, background,
     * scroll and column positions. Capacity, fonts, icons, bounds and alignment are kept. Layout
     * is invalidated.
     */
    final void reset() {
        previousIndex = -1;
        selectedIndex = -1;
        itemCount = 0;
        focusIndex = -1;
        scrollTarget = -1;
        layoutValid = false;
        scrollOffset = 0;
        firstVisible = 0;
        contentOffsetX = 0;
        columnIndex = 0;
        backImage = null;
        backStyle = null;
        titleIconIndex = -1;
        outlineColor = -1;
        outlineAlpha = -1;
        markerIndex = -1;
        normalColor = -1;
        selectedColor = -1;
        titleText = null;
        scrollSpan = -1;
        rowIndex = 0;
        clearGroups();
    }

    /**
     * Detaches every group's cell array and releases columnWidths through GameUtil, setting
     * columns to 0. The release can happen only once, since the array is set to null right after.
     * groupCount restarts at 0, so addGroup fills from slot 0 again.
     */
    private void clearGroups() {
        for (int i = 0; i < maxGroups; i++) {
            itemGroups[i] = null;
            if (columnWidths != null)
                GameUtil.releaseInts(columnWidths);
            columnWidths = null;
            columns = 0;
        }
        groupCount = 0;
    }

    /**
     * Does its work only when layoutValid is false and both list fonts are set. Without both fonts
     * it returns with layoutValid still false, so paintBody draws nothing. The steps run in a
     * fixed order: table column widths, icon sizes, per-item sizes and vertical positions, body
     * and view sizes, the scroll cut-off, horizontal positions, and finally scroll-bar geometry.
     */
    final void layout() {
        if (layoutValid)
            return;
        if (normalFont != null && selectedFont != null) {
            // maxHeight is restored from requestedMaxHeight because the scroll cut-off below may
            // have shrunk it during the previous layout.
            maxHeight = requestedMaxHeight;
            computeGroupColumnWidths();
            measureIcons();
            int totalHeight = 0;
            int widest = 0;
            int tallest = 0;
            int iconHeight = 0;
            int iconWidth = 0;
            int arrowWidth = 0;
            // The unselected item icon sets the icon height used to centre text and icon against
            // each other in each row.
            if (selectedIconIndex >= 0) {
                imageBank.setAnimation(selectedIconIndex, 0);
                iconWidth = imageBank.getWidth();
                iconHeight = imageBank.getHeight();
            }
            if (titleText != null && headerFont != null) {
                titleWidth = headerFont.measure(titleText);
                if (titleIconIndex >= 0) {
                    imageBank.setAnimation(titleIconIndex, 0);
                    // With a title icon, the title block takes the icon's size. Otherwise it takes
                    // one header line of height and the text width. Either way 2 * spacing is
                    // added to the height.
                    titleBlockHeight = imageBank.getHeight() + (spacing << 1);
                    titleBlockWidth = imageBank.getWidth();
                } else {
                    titleBlockHeight = headerFont.getLineHeight() + (spacing << 1);
                    titleBlockWidth = headerFont.measure(titleText);
                }
            } else {
                titleBlockWidth = 0;
                titleBlockHeight = 0;
            }
            for (int k = 0; k < itemCount; k++) {
                int base = k * 7;
                int itemHeight = computeItemHeight(k);
                int itemWidth = computeItemWidth(k);
                if (itemWidth > widest)
                    widest = itemWidth;
                if (itemHeight > tallest)
                    tallest = itemHeight;
                layoutData[base + 5] = itemWidth;
                layoutData[base + 6] = itemHeight;
                // In mode 2 every item sits at y 0, because only the selected one is drawn.
                if (layoutMode == 2) {
                    layoutData[base + 1] = 0;
                    layoutData[base + 4] = 0;
                } else if (itemHeight < iconHeight) {
                    layoutData[base + 4] = totalHeight;
                    layoutData[base + 1] = totalHeight + (iconHeight >> 1) - (itemHeight >> 1);
                } else {
                    layoutData[base + 1] = totalHeight;
                    layoutData[base + 4] = totalHeight + (itemHeight >> 1) - (iconHeight >> 1);
                }
                layoutData[base] = 0;
                // Type 2 items reserve at least the icon's height in the running total and the
                // icon's width in `widest`. layoutData[+6] still holds the text height.
                if (itemData[base] == 2) {
                    itemHeight = iconHeight > itemHeight ? iconHeight : itemHeight;
                    widest = iconWidth > widest ? iconWidth : widest;
                }
                totalHeight += itemHeight + spacing;
            }

            // Removes the gap after the last item. Example: three items 12 high with spacing 5 add
            // up to 51, so the total is 46.
            if (totalHeight > 0)
                totalHeight -= spacing;
            contentWidth = GameUtil.clamp(widest, minWidth, maxWidth);
            if (layoutMode == 2)
                contentHeight = tallest;
            else
                contentHeight = totalHeight - (titleGroup >= 0 ? selectedFont.getLineHeight() + spacing : 0);
            // The title block comes off the height budget, so title plus body fit within
            // maxHeight.
            contentHeight = GameUtil.clamp(contentHeight, minHeight, maxHeight - titleBlockHeight);
            viewWidth = contentWidth;
            viewHeight = contentHeight + (titleGroup != -1 ? selectedFont.getLineHeight() : 0);
            viewWidth = GameUtil.clamp(widest, minWidth, maxWidth);
            // A fixed-bounds view always fills the maximum size, whatever the content.
            if (fixedBounds) {
                viewWidth = maxWidth;
                viewHeight = maxHeight;
            }
            // Only list modes scroll. The widest arrow is taken out of contentWidth while items
            // are placed, and added back afterwards, so centred and right-aligned items do not sit
            // under the arrows.
            if (layoutMode != 2 && contentHeight < totalHeight) {
                needsScroll = true;
                if (imageBank != null) {
                    if (upArrowIndex >= 0) {
                        imageBank.setAnimation(upArrowIndex, 0);
                        arrowWidth = imageBank.getWidth();
                    }
                    if (downArrowIndex >= 0) {
                        imageBank.setAnimation(downArrowIndex, 0);
                        if (imageBank.getWidth() > arrowWidth)
                            arrowWidth = imageBank.getWidth();
                    }
                }
                contentWidth -= arrowWidth;
            } else {
                needsScroll = false;
            }
            if (needsScroll) {
                // shrink the visible area so that it ends before the item it would cut
                for (int k = 0; k < itemCount; k++) {
                    int top = layoutData[k * 7 + 1];
                    int bottom = top + layoutData[k * 7 + 6];
                    // Example: with a limit of maxHeight - titleBlockHeight = 100, an item
                    // spanning 90 to 110 straddles it. maxHeight and contentHeight both become 90
                    // - spacing, so no row is cut in half.
                    if (maxHeight - titleBlockHeight <= bottom && maxHeight - titleBlockHeight >= top) {
                        contentHeight = maxHeight = layoutData[k * 7 + 1] - spacing;
                        break;
                    }
                }
            }
            for (int k = 0; k < itemCount; k++) {
                // -1 marks a row with no value column. Only types 3 to 5 overwrite it below.
                layoutData[k * 7 + 2] = -1;
                if (layoutMode == 2) {
                    // The shift binds after the subtraction, so this centres the item. Example:
                    // contentWidth 100 and item width 30 give x 35.
                    int left = contentWidth - layoutData[k * 7 + 5] >> 1;
                    layoutData[k * 7] = left;
                } else {
                    switch (itemData[k * 7]) {
                        case 1:
                        case 2:
                            // Example for centred alignment: contentWidth 100, icon width 40 and
                            // text width 30 put the icon at 30 and the text at 30 + 20 - 15 = 35,
                            // centred on the icon.
                            if (alignMode == 0) {
                                int center = contentWidth >> 1;
                                if (selectedIconIndex >= 0) {
                                    int iconLeft = center - (iconWidth >> 1);
                                    layoutData[k * 7 + 3] = iconLeft;
                                    layoutData[k * 7] = iconLeft + (iconWidth >> 1) - (layoutData[k * 7 + 5] >> 1);
                                    break;
                                }
                                int textLeft = center - (layoutData[k * 7 + 5] >> 1);
                                layoutData[k * 7 + 3] = textLeft;
                                layoutData[k * 7] = textLeft;
                                break;
                            }
                            if (alignMode == 1) {
                                // Left alignment puts the icon at padding. The text moves right by
                                // one more padding when there is an icon.
                                layoutData[k * 7 + 3] = padding;
                                layoutData[k * 7] = padding;
                                if (iconWidth > 0)
                                    layoutData[k * 7] += padding;
                                break;
                            }
                            if (alignMode == 2) {
                                layoutData[k * 7 + 3] = contentWidth - iconWidth - padding;
                                layoutData[k * 7] = contentWidth - layoutData[k * 7 + 5];
                                if (iconWidth > 0)
                                    layoutData[k * 7] -= padding;
                            }
                            break;

                        case 3:
                        case 4:
                        case 5:
                            // Value rows span the whole body. The value x is the right edge minus
                            // the value text, both page icons and two paddings. Example: 120 - 30
                            // - (8 + 8 + 10) = 64.
                            layoutData[k * 7 + 5] = contentWidth;
                            layoutData[k * 7] = 0;
                            // Type 5 measures its generated number. Types 3 and 4 measure the text
                            // at firstValue + current value.
                            if (itemData[k * 7] == 5) {
                                layoutData[k * 7 + 2] = contentWidth - normalFont.measure(buildItemLabel(k))
                                        - (topIconWidth + bottomIconWidth + (padding << 1));
                                break;
                            }
                            layoutData[k * 7 + 2] = contentWidth
                                    - normalFont.measure(Resources.getText(itemData[k * 7 + 3] + itemData[k * 7 + 5]))
                                    - (topIconWidth + bottomIconWidth + (padding << 1));
                            break;

                        case 6:
                            // Table rows follow alignMode. The right case also keeps one padding
                            // from the edge.
                            switch (alignMode) {
                                case 0:
                                    layoutData[k * 7] = (contentWidth >> 1) - (layoutData[k * 7 + 5] >> 1);
                                    break;
                                case 1:
                                    layoutData[k * 7] = 0;
                                    break;
                                case 2:
                                    layoutData[k * 7] = contentWidth - padding - layoutData[k * 7 + 5];
                                    break;
                                default:
                                    break;
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

            if (needsScroll) {
                contentWidth += arrowWidth;
                // Example: items totalling 300 px in a 200 px body allow scrolling by up to 100
                // px.
                maxScroll = totalHeight - contentHeight;
                if (expanded) {
                    // pageCount sets how many thumb steps the expanded scroll bar has. Tables page
                    // by column or by the rows scrolled into view, and plain lists have one step
                    // per item after the first.
                    if (columns > 0) {
                        if (scrollBarOrientation == 1) {
                            // step through the columns until the offset stops changing
                            int lastColumn = -1;
                            int pass = 0;
                            // Each pass after the first moves columnIndex one column right,
                            // clamped to the last column, and recomputes the offset the same way
                            // handleKey does. The loop ends when the clamped index repeats, which
                            // happens at columns - 1. So pageCount ends as the last column index,
                            // and the column position and offset are reset to 0 for display.
                            while (true) {
                                int step = 0;
                                if (pass != 0)
                                    step = 1;
                                int fitWidth = columnWidths[columns - 1];
                                int firstFit = columns - 2;
                                columnIndex += step;
                                columnIndex = GameUtil.clamp(columnIndex, 0, columns - 1);
                                for (; firstFit >= 0 && fitWidth + columnWidths[firstFit] + padding < maxWidth; firstFit--) {
                                    fitWidth += columnWidths[firstFit] + padding;
                                }
                                int hiddenWidth = 0;
                                for (int c = 0; c < firstFit + 1; c++) {
                                    hiddenWidth -= columnWidths[c] + padding;
                                }
                                int minOffset = hiddenWidth - (padding + headerLeftWidth);
                                contentOffsetX = 0;
                                for (int c = 0; c < columnIndex; c++) {
                                    contentOffsetX -= columnWidths[c];
                                }
                                contentOffsetX -= padding * columnIndex;
                                contentOffsetX = GameUtil.clamp(contentOffsetX, minOffset, 0);
                                if (lastColumn == columnIndex) {
                                    pageCount = lastColumn;
                                    columnIndex = 0;
                                    contentOffsetX = 0;
                                    break;
                                }
                                lastColumn = columnIndex;
                                pass++;
                            }
                        } else {
                            // Walks the first groupCount items and counts how many times the
                            // window must scroll down to show each one's bottom. It stops at the
                            // first count whose offset reaches maxScroll, then puts the offset
                            // back to 0. If maxScroll is never reached, pageCount keeps its
                            // earlier value.
                            int pages = 0;
                            for (int k = 0; k < groupCount; k++) {
                                int base = k * 7;
                                if (layoutData[base + 1] + layoutData[base + 6] > contentHeight + scrollOffset) {
                                    scrollOffset = layoutData[base + 1] + layoutData[base + 6] - contentHeight;
                                    pages++;
                                }
                                if (scrollOffset >= maxScroll) {
                                    pageCount = pages;
                                    scrollOffset = 0;
                                    break;
                                }
                            }
                        }
                    } else {
                        pageCount = itemCount - 1;
                    }

                    // Unless setScrollBarRegion has locked it, the bar starts at the anchor. It
                    // runs along the bottom edge (orientation 1) or down from the anchor
                    // (orientation 0) to the max size.
                    if (!lockedPosition) {
                        if (scrollBarOrientation == 1) {
                            scrollX = anchorX;
                            scrollY = maxHeight;
                            scrollSpan = maxWidth - anchorX;
                        } else {
                            scrollX = anchorX;
                            scrollY = anchorY;
                            scrollSpan = maxHeight - anchorY;
                        }
                    }
                    // The cap images are measured along the bar for length, and across it for
                    // thickness. The thicker cap sets the width of the bar's frame.
                    scrollStartSize = 0;
                    scrollEndSize = 0;
                    imageBank.setAnimation(scrollStartIcon, 0);
                    imageBank.setPalette(0);
                    int startThickness;
                    if (scrollBarOrientation == 1) {
                        scrollStartSize = imageBank.getWidth();
                        startThickness = imageBank.getHeight();
                    } else {
                        scrollStartSize = imageBank.getHeight();
                        startThickness = imageBank.getWidth();
                    }
                    imageBank.setAnimation(scrollEndIcon, 0);
                    imageBank.setPalette(0);
                    int endThickness;
                    if (scrollBarOrientation == 1) {
                        scrollEndSize = imageBank.getWidth();
                        endThickness = imageBank.getHeight();
                    } else {
                        scrollEndSize = imageBank.getHeight();
                        endThickness = imageBank.getWidth();
                    }
                    int capsLength = scrollStartSize + scrollEndSize + 4;
                    // The thumb moves one step per page across the span left after both caps and 4
                    // px. Example: span 200, caps 10 and 10, and pageCount 4 give (200 - 24) / 4 =
                    // 44.
                    scrollStep = (scrollSpan - capsLength) / pageCount;
                    int thickness;
                    if (startThickness > endThickness)
                        thickness = startThickness;
                    else
                        thickness = endThickness;
                    if (scrollBarOrientation == 0) {
                        // The frame is 2 px wider than the caps on each side. The thumb is one
                        // step long and sits 1 px inside the frame; paintBody sets its moving
                        // coordinate on each draw.
                        scrollBounds.set(scrollX - 2, scrollY - 1, thickness + 4, scrollSpan);
                        scrollThumb.set(scrollX - 1, 0, scrollBounds.width - 2, scrollStep);
                    } else {
                        scrollBounds.set(scrollX - 1, scrollY - 2, scrollSpan, thickness + 4);
                        scrollThumb.set(0, scrollY - 1, scrollStep, scrollBounds.height - 2);
                    }
                }
            }
            // The first layout selects item 0, so key handling and painting have a valid record to
            // read.
            if (selectedIndex == -1)
                selectedIndex = 0;
            layoutValid = true;
        }
    }

    /**
     * Draws the header at the anchor. The body goes below it, indented by padding and one spacing
     * under the header height that paintHeader returns.
     */
    public final void paint(GraphicsContext graphics1) {
        int i = paintHeader(graphics1, anchorX, anchorY);
        paintBody(graphics1, anchorX + padding, anchorY + i + spacing);
    }

    /**
     * Same as paint, but at the given point instead of the anchor.
     */
    public final void paintAt(GraphicsContext graphics1, int i, int j) {
        int k = paintHeader(graphics1, i, j);
        paintBody(graphics1, i + padding, j + k + spacing);
    }

    /**
     * Draws the header at a fixed screen position and the body under it through paintBodyClipped,
     * which limits table cells to a fixed horizontal span.
     */
    public final void paintInPanel(GraphicsContext graphics1, int x, int y, int width, int height) {
        int i = paintHeader(graphics1, 150, 45);
        paintBodyClipped(graphics1, 150 + padding, i + 45 + spacing, 130, 238);
    }

    /**
     * Centres the view on the anchor. Example: anchor (120, 160), view 100 by 80 and body 90 by 60
     * put the header at (70, 120) and the body at x 75, y 130 + header height + spacing.
     */
    public final void paintCentered(GraphicsContext graphics1) {
        int i = paintHeader(graphics1, anchorX - (viewWidth >> 1), anchorY - (viewHeight >> 1));
        paintBody(graphics1, anchorX - (contentWidth >> 1), anchorY - (contentHeight >> 1) + i + spacing);
    }

    /**
     * Like paintCentered, but the body top is taken from the view's top edge and sits 4 * spacing
     * under the header.
     */
    public final void paintCenteredSpaced(GraphicsContext graphics1) {
        int i = paintHeader(graphics1, anchorX - (viewWidth >> 1), anchorY - (viewHeight >> 1));
        paintBody(graphics1, anchorX - (contentWidth >> 1), anchorY - (viewHeight >> 1) + i + (spacing << 2));
    }

    /**
     * Draws the header at y 2 with its border borderExtra px taller, and the body horizontally
     * centred on the anchor, 4 * spacing under the header.
     */
    public final void paintFromTop(GraphicsContext graphics1, int x, int borderExtra) {
        int i = paintHeaderExtended(graphics1, anchorX - (viewWidth >> 1), 2, borderExtra, 0);
        paintBody(graphics1, anchorX - (contentWidth >> 1), anchorY - (viewHeight >> 1) + i + (spacing << 2));
    }

    public final void paintFromTopAt(GraphicsContext graphics1, int x, int y, int w, int h, int style) {
        paintHeaderExtended(graphics1, anchorX - (viewWidth >> 1), 2, 13, -3);
        paintBody(graphics1, x - (contentWidth >> 1), 248);
    }

    /**
     * Draws the header centred on the anchor, and the body with its centre on x = i and its top at
     * y = j.
     */
    public final void paintBodyAt(GraphicsContext graphics1, int i, int j) {
        paintHeader(graphics1, anchorX - (viewWidth >> 1), anchorY - (viewHeight >> 1));
        paintBody(graphics1, i - (contentWidth >> 1), j);
    }

    /**
     * Centres both header and body on (i, j), raising the body 2 px from the usual one-spacing
     * gap.
     */
    public final void paintCenteredOn(GraphicsContext graphics1, int i, int j) {
        int k = paintHeader(graphics1, i - (viewWidth >> 1), j - (viewHeight >> 1));
        paintBody(graphics1, i - (contentWidth >> 1), j - (contentHeight >> 1) + k + spacing - 2);
    }

    /**
     * Paints the view background or border and the optional title. It returns the title block
     * height (spacing plus the icon or line height), or 0 without a title; callers add that to
     * place the body. Example: spacing 5 and a 12 px header line return 17.
     */
    private int paintHeader(GraphicsContext graphics1, int x, int y) {
        int height = 0;
        Helper helper = GameUtil.obtainHelper();
        // A fixed-bounds view gets the resource border. Otherwise the outline fill is drawn only
        // when outlineColor is set, and blended when outlineAlpha is also set.
        if (fixedBounds) {
            Helper border = GameUtil.obtainHelper();
            border.set(x, y, viewWidth, viewHeight);
            Resources.drawBorder(graphics1, border);
            GameUtil.release(border);
        } else if (outlineColor != -1) {
            helper.set(x, y, viewWidth, viewHeight);
            if (outlineAlpha != -1)
                graphics1.fillRectBlended(helper, outlineAlpha, outlineColor);
            else
                graphics1.fillRect(helper, outlineColor);
        }
        if (titleText != null && headerFont != null) {
            // The title starts 2 * spacing under the top edge, matching the 2 * spacing that
            // layout added to titleBlockHeight.
            int top = y + (spacing << 1);
            int blockHeight = spacing;
            int centerY;
            if (titleIconIndex >= 0) {
                imageBank.setAnimation(titleIconIndex, 0);
                imageBank.render(graphics1, x, top);
                centerY = top + (imageBank.getHeight() >> 1);
                height = blockHeight + imageBank.getHeight();
            } else {
                helper.set(x, top, viewWidth, headerFont.getLineHeight());
                if (markerIndex != -1)
                    graphics1.fillRect(helper, markerIndex);
                centerY = top + (helper.height >> 1);
                height = blockHeight + headerFont.getLineHeight();
            }
            int textX;
            // 1 is left plus padding and 2 is right minus padding, using the text width. Any other
            // value centres titleBlockWidth, which is the icon width when a title icon is used.
            switch (titleAlign) {
                case 1:
                    textX = x + padding;
                    break;
                case 2:
                    textX = x + (viewWidth - titleWidth - padding);
                    break;
                default:
                    textX = x + (viewWidth >> 1) - (titleBlockWidth >> 1);
                    break;
            }
            // The text is centred vertically on the icon or on the marker strip. titleOffset
            // shifts it sideways for every alignment.
            headerFont.drawTextAt(graphics1, titleText, textX + titleOffset, centerY - (headerFont.getLineHeight() >> 1));
        }
        GameUtil.release(helper);
        return height;
    }

    // Header variant with a taller border and a vertically shifted title.
    private int paintHeaderExtended(GraphicsContext graphics1, int x, int y, int borderExtra, int titleShiftY) {
        int height = 0;
        Helper helper = GameUtil.obtainHelper();
        if (fixedBounds) {
            Helper border = GameUtil.obtainHelper();
            // borderExtra lengthens only the border. The outline fill keeps viewHeight.
            border.set(x, y, viewWidth, viewHeight + borderExtra);
            Resources.drawBorder(graphics1, border);
            GameUtil.release(border);
        } else if (outlineColor != -1) {
            helper.set(x, y, viewWidth, viewHeight);
            if (outlineAlpha != -1)
                graphics1.fillRectBlended(helper, outlineAlpha, outlineColor);
            else
                graphics1.fillRect(helper, outlineColor);
        }
        if (titleText != null && headerFont != null) {
            int top = y + (spacing << 1);
            int blockHeight = spacing;
            int centerY;
            if (titleIconIndex >= 0) {
                imageBank.setAnimation(titleIconIndex, 0);
                imageBank.render(graphics1, x, top);
                centerY = top + (imageBank.getHeight() >> 1);
                height = blockHeight + imageBank.getHeight();
            } else {
                helper.set(x, top, viewWidth, headerFont.getLineHeight());
                if (markerIndex != -1)
                    graphics1.fillRect(helper, markerIndex);
                centerY = top + (helper.height >> 1);
                height = blockHeight + headerFont.getLineHeight();
            }
            int textX;
            switch (titleAlign) {
                case 1:
                    textX = x + padding;
                    break;
                case 2:
                    textX = x + (viewWidth - titleWidth - padding);
                    break;
                default:
                    textX = x + (viewWidth >> 1) - (titleBlockWidth >> 1);
                    break;
            }
            // titleShiftY moves only the title text, not the icon, the strip or the returned
            // height.
            headerFont.drawTextAt(graphics1, titleText, textX + titleOffset,
                    centerY - (headerFont.getLineHeight() >> 1) + titleShiftY);
        }
        GameUtil.release(helper);
        return height;
    }

    /**
     * Paints every row of the table behind item `row` (a type 6 item). Each cell is drawn only
     * when it lies fully inside the span [clipX, clipX + clipWidth], so columns scrolled partly
     * off by contentOffsetX are hidden whole. Rows go down by one line plus spacing each, starting
     * at the item's layout y.
     */
    private void paintGroupRowClipped(GraphicsContext graphics1, int row, int x, int y, int clipX, int clipWidth) {
        int base = row * 7;
        if (itemData[base] != 6) {
            return;
        }
        int group = itemData[base + 1];
        // Cells start after the header icon and one padding when there is a header icon, or after
        // one padding alone.
        int startX = headerLeftWidth > 0 ? headerLeftWidth + padding : padding;
        int rowY = y + layoutData[base + 1];
        contentRect.x = clipX;
        contentRect.width = clipWidth;
        for (int r = 0; r < groupSizes[group]; r++) {
            int cellX = x + startX + layoutData[base];
            TextRenderer font;
            // The first row of an item with flag 4 is a heading and uses selectedFont, matching
            // how computeGroupColumnWidths measured it.
            if (r == 0 && GameUtil.hasFlag(itemData[base + 6], 4)) {
                font = selectedFont;
            } else {
                font = normalFont;
            }
            for (int c = 0; c < columns; c++) {
                if (cellX > contentRect.x && cellX + columnWidths[c] < contentRect.x + contentRect.width) {
                    // Cells are row-major from the group's offset. Example: 3 columns, offset 6,
                    // row 1, column 2 read cell 6 + 3 + 2 = 11.
                    unnamed.Text text = itemGroups[group][groupOffsets[group] + r * columns + c];
                    // Centres the text in its column, since the shift applies after the
                    // subtraction. Example: column 60 wide and text 40 wide give an offset of 10.
                    // On sub-screens 26, 34 and 35 cells are left-aligned instead.
                    int offset = columnWidths[c] - font.measure(text) >> 1;
                    // This replaces the current clip with contentRect, whose x and width are now
                    // the row span.
                    graphics1.setClip(contentRect);
                    if (ScreenManager.currentSubScreenId == 26 || ScreenManager.currentSubScreenId == 34
                            || ScreenManager.currentSubScreenId == 35) {
                        offset = 0;
                    }
                    font.drawTextAt(graphics1, text, cellX + offset, rowY);
                }
                cellX += columnWidths[c] + padding;
            }
            rowY += font.getLineHeight() + spacing;
        }
    }

    /**
     * Same as paintGroupRowClipped, but the visible cell span is fixed at x 10 to 320.
     */
    private void paintGroupRow(GraphicsContext graphics1, int row, int x, int y) {
        int base = row * 7;
        if (itemData[base] != 6) {
            return;
        }
        int group = itemData[base + 1];
        int startX = headerLeftWidth > 0 ? headerLeftWidth + padding : padding;
        int rowY = y + layoutData[base + 1];
        contentRect.x = 10;
        contentRect.width = 310;
        for (int r = 0; r < groupSizes[group]; r++) {
            int cellX = x + startX + layoutData[base];
            TextRenderer font;
            if (r == 0 && GameUtil.hasFlag(itemData[base + 6], 4)) {
                font = selectedFont;
            } else {
                font = normalFont;
            }
            for (int c = 0; c < columns; c++) {
                if (cellX > contentRect.x && cellX + columnWidths[c] < contentRect.x + contentRect.width) {
                    unnamed.Text text = itemGroups[group][groupOffsets[group] + r * columns + c];
                    int offset = columnWidths[c] - font.measure(text) >> 1;
                    graphics1.setClip(contentRect);
                    if (ScreenManager.currentSubScreenId == 26 || ScreenManager.currentSubScreenId == 34
                            || ScreenManager.currentSubScreenId == 35) {
                        offset = 0;
                    }
                    font.drawTextAt(graphics1, text, cellX + offset, rowY);
                }
                cellX += columnWidths[c] + padding;
            }
            rowY += font.getLineHeight() + spacing;
        }
    }

    /**
     * Draws the body with its top-left at (x, y) and returns at once when layout has not run. Two
     * clips are pushed: one covering the heading row plus the body, then one for the body alone.
     * Both are popped at the end. In list modes each item from firstVisible is drawn scrolled by
     * scrollOffset; mode 2 draws only the selected item. The arrows or scroll bar are drawn last,
     * outside the clips.
     */
    private void paintBody(GraphicsContext graphics1, int x, int y) {
        if (!layoutValid) {
            return;
        }
        // leftInset moves labels and icons clear of the header icon. valueInset moves values clear
        // of the left page icon. Each is the icon width plus padding, or 0.
        int leftInset = headerLeftWidth > 0 ? headerLeftWidth + padding : 0;
        int valueInset = topIconWidth > 0 ? topIconWidth + padding : 0;
        int titleRowHeight = titleGroup >= 0 ? selectedFont.getLineHeight() + spacing : 0;
        // Both clips are cut to the screen so that a view partly off-screen still clips correctly.
        Helper screen = GameUtil.obtainHelper(0, 0, Resources.screenWidth, Resources.screenHeight);
        contentRect.set(x, y, viewWidth, contentHeight + titleRowHeight);
        contentRect.intersect(screen);
        graphics1.saveClip();
        graphics1.clipTo(contentRect);
        if (titleGroup >= 0) {
            // The heading row is drawn at the shifted x but not scrolled vertically. The body
            // below starts one selectedFont line plus spacing lower.
            paintGroupRow(graphics1, titleGroup, x + contentOffsetX, y);
            y += selectedFont.getLineHeight() + spacing;
        }
        contentRect.set(x, y, viewWidth, contentHeight);
        contentRect.intersect(screen);
        graphics1.saveClip();
        graphics1.clipTo(contentRect);
        GameUtil.release(screen);
        int left = x + contentOffsetX;
        if (needsScroll) {
            // Scrolling moves the whole list up by the offset, and the second clip hides what goes
            // above the body.
            y -= scrollOffset;
        }
        int selected = selectedIndex * 7;
        switch (layoutMode) {
            case 0:
            case 1:
                if (normalFont == null || selectedFont == null) {
                    return;
                }
                // Items before firstVisible are skipped. Items past the bottom are still drawn and
                // cut by the clip.
                for (int t = firstVisible; t < itemCount; t++) {
                    if (t == titleGroup) {
                        continue;
                    }
                    int base = t * 7;
                    Resources.fillText(itemData[base + 2], tempLabel);
                    if (tempLabel == null) {
                        continue;
                    }
                    int itemHeight = layoutData[base + 6];
                    int itemWidth = layoutData[base + 5];
                    int itemX = layoutData[base];
                    int valueX = layoutData[base + 2];
                    int itemY = layoutData[base + 1] + 3;
                    // The bounce runs only while items with flag 2 are painted, so its pace
                    // depends on how often they are drawn.
                    if (GameUtil.hasFlag(itemData[base + 6], 2) && animTimer >= 50) {
                        if (animStep < 4 && !animReverse) {
                            animStep++;
                        } else if (animStep >= 4) {
                            animReverse = true;
                            animStep = 3;
                        } else if (animStep <= -4) {
                            animReverse = false;
                            animStep = -3;
                        } else {
                            animStep--;
                        }
                        animTimer = 0;
                    }
                    switch (itemData[base]) {
                        case 6:
                            paintGroupRow(graphics1, t, left, y);
                            break;
                        default: {
                            int icon;
                            // The selected item takes the focus icon and the others take the plain
                            // icon. Flag 6 hides the icon for that item.
                            if (t == selectedIndex) {
                                icon = selectedFocusIcon;
                            } else {
                                icon = selectedIconIndex;
                            }
                            if (icon >= 0 && !GameUtil.hasFlag(itemData[base + 6], 6)) {
                                imageBank.setAnimation(icon, 0);
                                imageBank.setPalette(paletteIndex);
                                imageBank.render(graphics1, left + leftInset + layoutData[base + 3],
                                        y + leftInset + layoutData[base + 4]);
                            }
                            // Flag 10 draws a full-width bar behind the label in the selected or
                            // normal colour.
                            if (GameUtil.hasFlag(itemData[base + 6], 10)) {
                                Helper helper = GameUtil.obtainHelper();
                                helper.set(left, y + itemY, contentWidth,
                                        t == selectedIndex ? normalFont.getLineHeight() : selectedFont.getLineHeight());
                                graphics1.fillRect(helper, t == selectedIndex ? selectedColor : normalColor);
                                GameUtil.release(helper);
                            }
                            // Flag 9 on a value row hides the label and centres the value across
                            // the body instead.
                            boolean valueOnly = false;
                            if (valueX != -1 && GameUtil.hasFlag(itemData[base + 6], 9)) {
                                valueOnly = true;
                            }
                            if (!valueOnly) {
                                // The label uses the plain style unless the item is selected or
                                // has flag 8. Flag 1 forces the plain style even then. In the
                                // plain style, flag 11 chooses altFont in display mode 2 and
                                // selectedFont when useAltFont is set.
                                if (t != selectedIndex && !GameUtil.hasFlag(itemData[base + 6], 8)
                                        || GameUtil.hasFlag(itemData[base + 6], 1)) {
                                    if (GameUtil.hasFlag(itemData[base + 6], 11)) {
                                        if (ScreenManager.getDisplayMode() == 2) {
                                            altFont.drawTextAt(graphics1, itemLabels[t], left + itemX + leftInset, y + itemY);
                                        } else if (useAltFont) {
                                            selectedFont.drawTextAt(graphics1, itemLabels[t], left + itemX + leftInset, y + itemY);
                                        } else {
                                            normalFont.drawTextAt(graphics1, itemLabels[t], left + itemX + leftInset, y + itemY);
                                        }
                                    } else {
                                        normalFont.drawTextAt(graphics1, itemLabels[t], left + itemX + leftInset, y + itemY);
                                    }
                                } else if (selectedIndex == 3 && ScreenManager.getDisplayMode() == 2) {
                                    altFont.drawTextAt(graphics1, itemLabels[t], left + itemX + leftInset, y + itemY);
                                } else {
                                    selectedFont.drawTextAt(graphics1, itemLabels[t], left + itemX + leftInset, y + itemY);
                                }
                            }
                            // Type 5 draws its generated number. Other value rows draw the text at
                            // firstValue + value, at the value x or centred when flag 9 is set,
                            // using selectedFont only for the selected item.
                            if (valueX != -1) {
                                if (itemData[base] == 5) {
                                    normalFont.drawTextAt(graphics1, buildItemLabel(t), left + valueX + valueInset, y + itemY);
                                } else if (!GameUtil.hasFlag(itemData[base + 6], 9)) {
                                    normalFont.drawTextAt(graphics1, Resources.getText(itemData[base + 3] + itemData[base + 5]),
                                            left + valueX + valueInset, y + itemY);
                                } else {
                                    int centered = (contentWidth >> 1)
                                            - (normalFont.measure(Resources.getText(itemData[base + 3] + itemData[base + 5])) >> 1);
                                    if (t == selectedIndex) {
                                        selectedFont.drawTextAt(graphics1, Resources.getText(itemData[base + 3] + itemData[base + 5]),
                                                left + centered, y + itemY);
                                    } else {
                                        normalFont.drawTextAt(graphics1, Resources.getText(itemData[base + 3] + itemData[base + 5]),
                                                left + centered, y + itemY);
                                    }
                                }
                            }
                            // Decorations run only for items whose label id has text. Flag 7
                            // suppresses the header, footer and sub icons and the page icons.
                            if (imageBank != null && Resources.getText(itemData[base + 2]) != null) {
                                if (itemData[base] == 5) {
                                    normalFont.drawTextAt(graphics1, buildItemLabel(t), left + valueX + valueInset, y + itemY);
                                }
                                if (!GameUtil.hasFlag(itemData[base + 6], 7)) {
                                    if (headerIconIndex >= 0) {
                                        imageBank.setAnimation(headerIconIndex, 0);
                                        imageBank.setPalette(paletteIndex);
                                        // The header icon is centred on the item's height.
                                        // Example: a 20 px icon on a 12 px row goes 4 px higher.
                                        int offset = headerLeftHeight - itemHeight >> 1;
                                        imageBank.render(graphics1, left + itemX, y + itemY - offset);
                                    }
                                    if (footerIconIndex >= 0) {
                                        imageBank.setAnimation(footerIconIndex, 0);
                                        imageBank.setPalette(paletteIndex);
                                        int offset = footerLeftHeight - itemHeight >> 1;
                                        imageBank.render(graphics1, left + itemX + itemWidth - footerLeftWidth, y + itemY - offset);
                                    }
                                    if (subIconIndex >= 0) {
                                        imageBank.setAnimation(subIconIndex, 0);
                                        imageBank.setPalette(paletteIndex);
                                        imageBank.render(graphics1, left + itemX, y + itemY);
                                    }
                                    // The page icons frame the selected item's value, and only
                                    // when that item has at least one value and the current item
                                    // lacks flag 9.
                                    if (itemData[selected + 4] > 0 && Resources.getText(itemData[selected + 2]) != null
                                            && !GameUtil.hasFlag(itemData[base + 6], 9)) {
                                        if (pageIconIndex >= 0) {
                                            imageBank.setAnimation(pageIconIndex, 0);
                                            imageBank.setPalette(paletteIndex);
                                            int offset = topIconHeight - layoutData[selected + 6] >> 1;
                                            imageBank.render(graphics1, left + layoutData[selected + 2],
                                                    y + layoutData[selected + 1] - offset + 3);
                                        }
                                        if (pageIconAltIndex >= 0) {
                                            imageBank.setAnimation(pageIconAltIndex, 0);
                                            imageBank.setPalette(paletteIndex);
                                            int offset = bottomIconHeight - layoutData[selected + 6] >> 1;
                                            imageBank.render(graphics1,
                                                    left + layoutData[selected] + layoutData[selected + 5] - bottomIconWidth,
                                                    y + layoutData[selected + 1] - offset + 3);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                // After the list, the selected item (flag 3, no flag 7) gets its header and footer
                // icons again, framed around its item icon when one is set.
                if (imageBank != null && GameUtil.hasFlag(itemData[selected + 6], 3)
                        && !GameUtil.hasFlag(itemData[selected + 6], 7)) {
                    int itemHeight = layoutData[selected + 6];
                    int itemWidth = layoutData[selected + 5];
                    int itemX = layoutData[selected];
                    int valueX = layoutData[selected + 2];
                    int itemY = layoutData[selected + 1] + 3;
                    if (selectedIconIndex >= 0) {
                        imageBank.setAnimation(selectedIconIndex, 0);
                        itemHeight = imageBank.getHeight();
                        itemWidth = imageBank.getWidth();
                        itemX = layoutData[selected + 3];
                        itemY = layoutData[selected + 4] + 3;
                    }
                    if (headerIconIndex >= 0) {
                        imageBank.setAnimation(headerIconIndex, 0);
                        imageBank.setPalette(paletteIndex);
                        int offset = headerLeftHeight - itemHeight >> 1;
                        imageBank.render(graphics1, left + itemX, y + itemY - offset);
                    }
                    if (footerIconIndex >= 0) {
                        imageBank.setAnimation(footerIconIndex, 0);
                        imageBank.setPalette(paletteIndex);
                        int offset = footerLeftHeight - itemHeight >> 1;
                        imageBank.render(graphics1, left + itemX + itemWidth - footerLeftWidth, y + itemY - offset);
                    }
                    if (itemData[selected + 4] > 0 && Resources.getText(itemData[selected + 2]) != null
                            && !GameUtil.hasFlag(itemData[selected + 6], 9)) {
                        // The value page icons are left out on sub-screens 7, 26, 34 and 35.
                        if (pageIconIndex >= 0 && ScreenManager.currentSubScreenId != 7
                                && ScreenManager.currentSubScreenId != 26 && ScreenManager.currentSubScreenId != 34
                                && ScreenManager.currentSubScreenId != 35) {
                            imageBank.setAnimation(pageIconIndex, 0);
                            imageBank.setPalette(paletteIndex);
                            int offset = topIconHeight - itemHeight >> 1;
                            imageBank.render(graphics1, left + valueX, y + itemY - offset);
                        }
                        if (pageIconAltIndex >= 0 && ScreenManager.currentSubScreenId != 7
                                && ScreenManager.currentSubScreenId != 26 && ScreenManager.currentSubScreenId != 34
                                && ScreenManager.currentSubScreenId != 35) {
                            imageBank.setAnimation(pageIconAltIndex, 0);
                            imageBank.setPalette(paletteIndex);
                            int offset = bottomIconHeight - itemHeight >> 1;
                            imageBank.render(graphics1, left + itemX + itemWidth - bottomIconWidth, y + itemY - offset);
                        }
                    }
                }
                break;

            // Mode 2 shows only the selected item's label. The left page icon appears when there
            // is an earlier item or wrap is on, and the right one when there is a later item or
            // wrap is on.
            case 2:
                normalFont.drawTextAt(graphics1, Resources.getText(itemData[selected + 2]),
                        left + layoutData[selected] + valueInset, y + layoutData[selected + 1]);
                if (imageBank != null) {
                    if ((selectedIndex > 0 || wrapAround) && pageIconIndex >= 0) {
                        imageBank.setAnimation(pageIconIndex, 0);
                        int offset = imageBank.getHeight() - layoutData[selected + 6] >> 1;
                        imageBank.render(graphics1, left + layoutData[selected], y + layoutData[selected + 1] - offset);
                    }
                    if ((selectedIndex < itemCount - 1 || wrapAround) && pageIconAltIndex >= 0) {
                        imageBank.setAnimation(pageIconAltIndex, 0);
                        int offset = imageBank.getHeight() - layoutData[selected + 6] >> 1;
                        imageBank.render(graphics1, left + layoutData[selected] + layoutData[selected + 5] - bottomIconWidth,
                                y + layoutData[selected + 1] - offset);
                    }
                }
                break;

            default:
                break;
        }

        // Pops both clips pushed above, so the arrows and scroll bar below are drawn unclipped.
        graphics1.restoreClip();
        graphics1.restoreClip();
        if (imageBank != null) {
            // The up arrow shows while the list is scrolled down, and the down arrow while more
            // remains below. With wrap both always show. They are placed at the right edge of
            // contentRect, or at x 200 on sub-screen 28.
            if (!expanded && needsScroll) {
                if (upArrowIndex >= 0 && (scrollOffset > 0 || wrapAround)) {
                    imageBank.setAnimation(upArrowIndex, 0);
                    imageBank.setPalette(paletteIndex);
                    if (ScreenManager.currentSubScreenId == 28) {
                        imageBank.render(graphics1, 200, contentRect.y);
                    } else {
                        imageBank.render(graphics1, contentRect.x + contentRect.width - imageBank.getWidth() - padding, contentRect.y);
                    }
                }
                if (downArrowIndex >= 0 && (scrollOffset < maxScroll || wrapAround)) {
                    imageBank.setAnimation(downArrowIndex, 0);
                    imageBank.setPalette(paletteIndex);
                    if (ScreenManager.currentSubScreenId == 28) {
                        imageBank.render(graphics1, 200, contentRect.y + contentRect.height - imageBank.getHeight());
                    } else {
                        imageBank.render(graphics1, contentRect.x + contentRect.width - imageBank.getWidth() - padding,
                                contentRect.y + contentRect.height - imageBank.getHeight());
                    }
                }
            } else if (expanded && needsScroll && scrollStartIcon >= 0 && scrollEndIcon >= 0) {
                graphics1.drawRect(scrollBounds, scrollBarColor);
                imageBank.setAnimation(scrollStartIcon, 0);
                imageBank.setPalette(0);
                imageBank.render(graphics1, scrollX, scrollY);
                imageBank.setAnimation(scrollEndIcon, 0);
                imageBank.setPalette(0);
                // The thumb follows columnIndex or rowIndex for tables, depending on orientation,
                // and selectedIndex for plain lists.
                int position = columns > 0 ? scrollBarOrientation == 1 ? columnIndex : rowIndex : selectedIndex;
                if (scrollBarOrientation == 1) {
                    imageBank.render(graphics1, scrollX + scrollSpan - (scrollEndSize + 2) - 1, scrollY);
                    // The thumb is placed one step per page after the start cap and 4 px, then
                    // pulled back so it never overlaps the end cap. Example: frame x 10, cap 8,
                    // step 44, page 3 gives 10 + 8 + 4 + 132 = 154.
                    scrollThumb.x = scrollBounds.x + scrollStartSize + 4 + scrollStep * position;
                    if (scrollThumb.x + scrollThumb.width > scrollBounds.x + scrollBounds.width - (scrollEndSize + 1)) {
                        int overflow = scrollThumb.x + scrollThumb.width - (scrollBounds.x + scrollBounds.width - (scrollEndSize + 1));
                        scrollThumb.x -= overflow;
                    }
                } else {
                    imageBank.render(graphics1, scrollX, scrollY + scrollSpan - (scrollEndSize + 2) - 1);
                    // Same as the horizontal case, but down the bar and 1 px higher.
                    scrollThumb.y = scrollBounds.y + scrollStartSize + 4 + scrollStep * position - 1;
                    if (scrollThumb.y + scrollThumb.height > scrollBounds.y + scrollBounds.height - (scrollEndSize + 1)) {
                        int overflow = scrollThumb.y + scrollThumb.height - (scrollBounds.y + scrollBounds.height - (scrollEndSize + 1));
                        scrollThumb.y -= overflow;
                    }
                }
                graphics1.fillRect(scrollThumb, scrollThumbColor);
            }
        }
    }

    // Same as paintBody, but group rows are clipped to the given span and flagged items never use the alternate font for the selection.
    private void paintBodyClipped(GraphicsContext graphics1, int x, int y, int clipX, int clipWidth) {
        if (!layoutValid) {
            return;
        }
        int leftInset = headerLeftWidth > 0 ? headerLeftWidth + padding : 0;
        int valueInset = topIconWidth > 0 ? topIconWidth + padding : 0;
        int titleRowHeight = titleGroup >= 0 ? selectedFont.getLineHeight() + spacing : 0;
        Helper screen = GameUtil.obtainHelper(0, 0, Resources.screenWidth, Resources.screenHeight);
        contentRect.set(x, y, viewWidth, contentHeight + titleRowHeight);
        contentRect.intersect(screen);
        graphics1.saveClip();
        graphics1.clipTo(contentRect);
        if (titleGroup >= 0) {
            // Table rows use the caller's span here, and the heading row is clipped to it too.
            paintGroupRowClipped(graphics1, titleGroup, x + contentOffsetX, y, clipX, clipWidth);
            y += selectedFont.getLineHeight() + spacing;
        }
        contentRect.set(x, y, viewWidth, contentHeight);
        contentRect.intersect(screen);
        graphics1.saveClip();
        graphics1.clipTo(contentRect);
        GameUtil.release(screen);
        int left = x + contentOffsetX;
        if (needsScroll) {
            y -= scrollOffset;
        }
        int selected = selectedIndex * 7;
        switch (layoutMode) {
            case 0:
            case 1:
                if (normalFont == null || selectedFont == null) {
                    return;
                }
                for (int t = firstVisible; t < itemCount; t++) {
                    if (t == titleGroup) {
                        continue;
                    }
                    int base = t * 7;
                    Resources.fillText(itemData[base + 2], tempLabel);
                    if (tempLabel == null) {
                        continue;
                    }
                    int itemHeight = layoutData[base + 6];
                    int itemWidth = layoutData[base + 5];
                    int itemX = layoutData[base];
                    int valueX = layoutData[base + 2];
                    int itemY = layoutData[base + 1] + 3;
                    if (GameUtil.hasFlag(itemData[base + 6], 2) && animTimer >= 50) {
                        if (animStep < 4 && !animReverse) {
                            animStep++;
                        } else if (animStep >= 4) {
                            animReverse = true;
                            animStep = 3;
                        } else if (animStep <= -4) {
                            animReverse = false;
                            animStep = -3;
                        } else {
                            animStep--;
                        }
                        animTimer = 0;
                    }
                    switch (itemData[base]) {
                        case 6:
                            paintGroupRowClipped(graphics1, t, left, y, clipX, clipWidth);
                            break;
                        default: {
                            int icon;
                            if (t == selectedIndex) {
                                icon = selectedFocusIcon;
                            } else {
                                icon = selectedIconIndex;
                            }
                            if (icon >= 0 && !GameUtil.hasFlag(itemData[base + 6], 6)) {
                                imageBank.setAnimation(icon, 0);
                                imageBank.setPalette(paletteIndex);
                                imageBank.render(graphics1, left + leftInset + layoutData[base + 3],
                                        y + leftInset + layoutData[base + 4]);
                            }
                            if (GameUtil.hasFlag(itemData[base + 6], 10)) {
                                Helper helper = GameUtil.obtainHelper();
                                helper.set(left, y + itemY, contentWidth,
                                        t == selectedIndex ? normalFont.getLineHeight() : selectedFont.getLineHeight());
                                graphics1.fillRect(helper, t == selectedIndex ? selectedColor : normalColor);
                                GameUtil.release(helper);
                            }
                            boolean valueOnly = false;
                            if (valueX != -1 && GameUtil.hasFlag(itemData[base + 6], 9)) {
                                valueOnly = true;
                            }
                            if (!valueOnly) {
                                if (t != selectedIndex && !GameUtil.hasFlag(itemData[base + 6], 8)
                                        || GameUtil.hasFlag(itemData[base + 6], 1)) {
                                    // Unlike paintBody, flag 11 never uses altFont, and the
                                    // selected label is always drawn in selectedFont.
                                    if (GameUtil.hasFlag(itemData[base + 6], 11) && useAltFont) {
                                        selectedFont.drawTextAt(graphics1, itemLabels[t], left + itemX + leftInset, y + itemY);
                                    } else {
                                        normalFont.drawTextAt(graphics1, itemLabels[t], left + itemX + leftInset, y + itemY);
                                    }
                                } else {
                                    selectedFont.drawTextAt(graphics1, itemLabels[t], left + itemX + leftInset, y + itemY);
                                }
                            }
                            if (valueX != -1) {
                                if (itemData[base] == 5) {
                                    normalFont.drawTextAt(graphics1, buildItemLabel(t), left + valueX + valueInset, y + itemY);
                                } else if (!GameUtil.hasFlag(itemData[base + 6], 9)) {
                                    normalFont.drawTextAt(graphics1, Resources.getText(itemData[base + 3] + itemData[base + 5]),
                                            left + valueX + valueInset, y + itemY);
                                } else {
                                    int centered = (contentWidth >> 1)
                                            - (normalFont.measure(Resources.getText(itemData[base + 3] + itemData[base + 5])) >> 1);
                                    if (t == selectedIndex) {
                                        selectedFont.drawTextAt(graphics1, Resources.getText(itemData[base + 3] + itemData[base + 5]),
                                                left + centered, y + itemY);
                                    } else {
                                        normalFont.drawTextAt(graphics1, Resources.getText(itemData[base + 3] + itemData[base + 5]),
                                                left + centered, y + itemY);
                                    }
                                }
                            }
                            if (imageBank != null && Resources.getText(itemData[base + 2]) != null) {
                                if (itemData[base] == 5) {
                                    normalFont.drawTextAt(graphics1, buildItemLabel(t), left + valueX + valueInset, y + itemY);
                                }
                                if (!GameUtil.hasFlag(itemData[base + 6], 7)) {
                                    if (headerIconIndex >= 0) {
                                        imageBank.setAnimation(headerIconIndex, 0);
                                        imageBank.setPalette(paletteIndex);
                                        int offset = headerLeftHeight - itemHeight >> 1;
                                        imageBank.render(graphics1, left + itemX, y + itemY - offset);
                                    }
                                    if (footerIconIndex >= 0) {
                                        imageBank.setAnimation(footerIconIndex, 0);
                                        imageBank.setPalette(paletteIndex);
                                        int offset = footerLeftHeight - itemHeight >> 1;
                                        imageBank.render(graphics1, left + itemX + itemWidth - footerLeftWidth, y + itemY - offset);
                                    }
                                    if (subIconIndex >= 0) {
                                        imageBank.setAnimation(subIconIndex, 0);
                                        imageBank.setPalette(paletteIndex);
                                        imageBank.render(graphics1, left + itemX, y + itemY);
                                    }
                                    if (itemData[selected + 4] > 0 && Resources.getText(itemData[selected + 2]) != null
                                            && !GameUtil.hasFlag(itemData[base + 6], 9)) {
                                        if (pageIconIndex >= 0) {
                                            imageBank.setAnimation(pageIconIndex, 0);
                                            imageBank.setPalette(paletteIndex);
                                            int offset = topIconHeight - layoutData[selected + 6] >> 1;
                                            imageBank.render(graphics1, left + layoutData[selected + 2],
                                                    y + layoutData[selected + 1] - offset + 3);
                                        }
                                        if (pageIconAltIndex >= 0) {
                                            imageBank.setAnimation(pageIconAltIndex, 0);
                                            imageBank.setPalette(paletteIndex);
                                            int offset = bottomIconHeight - layoutData[selected + 6] >> 1;
                                            imageBank.render(graphics1,
                                                    left + layoutData[selected] + layoutData[selected + 5] - bottomIconWidth,
                                                    y + layoutData[selected + 1] - offset + 3);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                if (imageBank != null && GameUtil.hasFlag(itemData[selected + 6], 3)
                        && !GameUtil.hasFlag(itemData[selected + 6], 7)) {
                    int itemHeight = layoutData[selected + 6];
                    int itemWidth = layoutData[selected + 5];
                    int itemX = layoutData[selected];
                    int valueX = layoutData[selected + 2];
                    int itemY = layoutData[selected + 1] + 3;
                    if (selectedIconIndex >= 0) {
                        imageBank.setAnimation(selectedIconIndex, 0);
                        itemHeight = imageBank.getHeight();
                        itemWidth = imageBank.getWidth();
                        itemX = layoutData[selected + 3];
                        itemY = layoutData[selected + 4] + 3;
                    }
                    if (headerIconIndex >= 0) {
                        imageBank.setAnimation(headerIconIndex, 0);
                        imageBank.setPalette(paletteIndex);
                        int offset = headerLeftHeight - itemHeight >> 1;
                        imageBank.render(graphics1, left + itemX, y + itemY - offset);
                    }
                    if (footerIconIndex >= 0) {
                        imageBank.setAnimation(footerIconIndex, 0);
                        imageBank.setPalette(paletteIndex);
                        int offset = footerLeftHeight - itemHeight >> 1;
                        imageBank.render(graphics1, left + itemX + itemWidth - footerLeftWidth, y + itemY - offset);
                    }
                    if (itemData[selected + 4] > 0 && Resources.getText(itemData[selected + 2]) != null
                            && !GameUtil.hasFlag(itemData[selected + 6], 9)) {
                        if (pageIconIndex >= 0 && ScreenManager.currentSubScreenId != 7
                                && ScreenManager.currentSubScreenId != 26 && ScreenManager.currentSubScreenId != 34
                                && ScreenManager.currentSubScreenId != 35) {
                            imageBank.setAnimation(pageIconIndex, 0);
                            imageBank.setPalette(paletteIndex);
                            int offset = topIconHeight - itemHeight >> 1;
                            imageBank.render(graphics1, left + valueX, y + itemY - offset);
                        }
                        if (pageIconAltIndex >= 0 && ScreenManager.currentSubScreenId != 7
                                && ScreenManager.currentSubScreenId != 26 && ScreenManager.currentSubScreenId != 34
                                && ScreenManager.currentSubScreenId != 35) {
                            imageBank.setAnimation(pageIconAltIndex, 0);
                            imageBank.setPalette(paletteIndex);
                            int offset = bottomIconHeight - itemHeight >> 1;
                            imageBank.render(graphics1, left + itemX + itemWidth - bottomIconWidth, y + itemY - offset);
                        }
                    }
                }
                break;

            case 2:
                normalFont.drawTextAt(graphics1, Resources.getText(itemData[selected + 2]),
                        left + layoutData[selected] + valueInset, y + layoutData[selected + 1]);
                if (imageBank != null) {
                    if ((selectedIndex > 0 || wrapAround) && pageIconIndex >= 0) {
                        imageBank.setAnimation(pageIconIndex, 0);
                        int offset = imageBank.getHeight() - layoutData[selected + 6] >> 1;
                        imageBank.render(graphics1, left + layoutData[selected], y + layoutData[selected + 1] - offset);
                    }
                    if ((selectedIndex < itemCount - 1 || wrapAround) && pageIconAltIndex >= 0) {
                        imageBank.setAnimation(pageIconAltIndex, 0);
                        int offset = imageBank.getHeight() - layoutData[selected + 6] >> 1;
                        imageBank.render(graphics1, left + layoutData[selected] + layoutData[selected + 5] - bottomIconWidth,
                                y + layoutData[selected + 1] - offset);
                    }
                }
                break;

            default:
                break;
        }

        graphics1.restoreClip();
        graphics1.restoreClip();
        if (imageBank != null) {
            if (!expanded && needsScroll) {
                if (upArrowIndex >= 0 && (scrollOffset > 0 || wrapAround)) {
                    imageBank.setAnimation(upArrowIndex, 0);
                    imageBank.setPalette(paletteIndex);
                    if (ScreenManager.currentSubScreenId == 28) {
                        imageBank.render(graphics1, 200, contentRect.y);
                    } else {
                        imageBank.render(graphics1, contentRect.x + contentRect.width - imageBank.getWidth() - padding, contentRect.y);
                    }
                }
                if (downArrowIndex >= 0 && (scrollOffset < maxScroll || wrapAround)) {
                    imageBank.setAnimation(downArrowIndex, 0);
                    imageBank.setPalette(paletteIndex);
                    if (ScreenManager.currentSubScreenId == 28) {
                        imageBank.render(graphics1, 200, contentRect.y + contentRect.height - imageBank.getHeight());
                    } else {
                        imageBank.render(graphics1, contentRect.x + contentRect.width - imageBank.getWidth() - padding,
                                contentRect.y + contentRect.height - imageBank.getHeight());
                    }
                }
            } else if (expanded && needsScroll && scrollStartIcon >= 0 && scrollEndIcon >= 0) {
                graphics1.drawRect(scrollBounds, scrollBarColor);
                imageBank.setAnimation(scrollStartIcon, 0);
                imageBank.setPalette(0);
                imageBank.render(graphics1, scrollX, scrollY);
                imageBank.setAnimation(scrollEndIcon, 0);
                imageBank.setPalette(0);
                int position = columns > 0 ? scrollBarOrientation == 1 ? columnIndex : rowIndex : selectedIndex;
                if (scrollBarOrientation == 1) {
                    imageBank.render(graphics1, scrollX + scrollSpan - (scrollEndSize + 2) - 1, scrollY);
                    scrollThumb.x = scrollBounds.x + scrollStartSize + 4 + scrollStep * position;
                    if (scrollThumb.x + scrollThumb.width > scrollBounds.x + scrollBounds.width - (scrollEndSize + 1)) {
                        int overflow = scrollThumb.x + scrollThumb.width - (scrollBounds.x + scrollBounds.width - (scrollEndSize + 1));
                        scrollThumb.x -= overflow;
                    }
                } else {
                    imageBank.render(graphics1, scrollX, scrollY + scrollSpan - (scrollEndSize + 2) - 1);
                    scrollThumb.y = scrollBounds.y + scrollStartSize + 4 + scrollStep * position - 1;
                    if (scrollThumb.y + scrollThumb.height > scrollBounds.y + scrollBounds.height - (scrollEndSize + 1)) {
                        int overflow = scrollThumb.y + scrollThumb.height - (scrollBounds.y + scrollBounds.height - (scrollEndSize + 1));
                        scrollThumb.y -= overflow;
                    }
                }
                graphics1.fillRect(scrollThumb, scrollThumbColor);
            }
        }
    }

    // Finds the widest cell of every group column; a group whose first row is a heading becomes the title group.
    private void computeGroupColumnWidths() {
        int heading = -1;
        if (groupCount <= 0) {
            titleGroup = -1;
            return;
        }
        // Widths restart at 0 on each layout, so removed or shortened cells no longer widen their
        // columns.
        for (int i = 0; i < columns; i++)
            columnWidths[i] = 0;

        for (int k = 0; k < itemCount; k++) {
            int base = k * 7;
            if (itemData[base] != 6)
                continue;
            int group = itemData[base + 1];
            for (int r = 0; r < groupSizes[group]; r++) {
                for (int c = 0; c < columns; c++) {
                    unnamed.Text text = itemGroups[group][groupOffsets[group] + r * columns + c];
                    int width;
                    // A heading row is measured in selectedFont because it is painted in that
                    // font. When several items have headings, the last one becomes titleGroup.
                    if (r == 0 && GameUtil.hasFlag(itemData[base + 6], 4)) {
                        width = selectedFont.measure(text);
                        heading = k;
                    } else {
                        width = normalFont.measure(text);
                    }
                    if (width > columnWidths[c])
                        columnWidths[c] = width;
                }
            }
        }

        titleGroup = heading;
    }

    private int computeItemHeight(int i) {
        if (i < 0 || i >= itemCount)
            return 0;
        // Icon sizes are refreshed on every call, so icon changes count even when the call does
        // not come from layout.
        measureIcons();
        switch (itemData[i * 7]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return normalFont == null ? 0 : normalFont.getLineHeight();

            case 6:
                int group = itemData[i * 7 + 1];
                if (itemGroups[group] != null && groupSizes[group] > 0) {
                    int first;
                    if (GameUtil.hasFlag(itemData[i * 7 + 6], 4))
                        first = 0;
                    else
                        first = normalFont.getLineHeight() + spacing;
                    return first + (normalFont.getLineHeight() + spacing) * (groupSizes[group] - 1);
                }
                return 0;

            default:
                return 0;
        }
    }

    /**
     * Width of one item. Plain rows use their label width. Table rows use the column widths, each
     * plus padding, plus two paddings. Value rows add the label, the widest value, an indent after
     * each, the header and footer icons, two paddings, and for types 4 and 5 the page icons.
     */
    private int computeItemWidth(int i) {
        if (i < 0 || i >= itemCount)
            return 0;
        measureIcons();
        int base = i * 7;
        int j = 0;
        int k = 0;
        switch (itemData[base]) {
            case 1:
            case 2:
                if (normalFont != null)
                    j = normalFont.measure(itemLabels[i]);
                return j;

            case 3:
                break;

            case 4:
            case 5:
                // Steppable rows reserve room for both page icons, plus two paddings when either
                // one exists.
                k = topIconWidth + bottomIconWidth;
                if (k > 0)
                    k += padding << 1;
                break;

            case 6:
                if (itemGroups == null || columns <= 0)
                    return 0;
                int sum = 0;
                for (int c = 0; c < columns; c++)
                    sum += columnWidths[c] + padding;
                return sum + (padding << 1);

            default:
                return 0;
        }
        // Flag 5 makes a value row as wide as maxWidth allows, without measuring its text.
        if (GameUtil.hasFlag(itemData[base + 6], 5)) {
            return maxWidth - k - (padding << 1);
        }
        int k1 = k + (headerLeftWidth + footerLeftWidth + (padding << 1));
        if (normalFont != null) {
            int labelWidth = normalFont.measure(Resources.getText(itemData[base + 2])) + indent;
            int firstValue = itemData[base + 3];
            int widestValue = -1;
            // Takes the widest of all possible values, so stepping never needs a wider row.
            // Example: label 40, indent 5, values 20 and 30, icons 8 and 8, padding 5 give 45 + 35
            // + 26 = 106. With no values, widestValue stays -1.
            for (int v = 0; v < itemData[base + 4]; v++) {
                int valueWidth;
                if (itemData[base] == 5)
                    valueWidth = normalFont.measure(buildLabel(i, v)) + indent;
                else
                    valueWidth = normalFont.measure(Resources.getText(firstValue + v)) + indent;
                if (widestValue < valueWidth)
                    widestValue = valueWidth;
            }
            j = labelWidth + widestValue;
        }
        return j + k1;
    }

    /**
     * Adds a plain type 2 item with no values. Confirming it sends event 0 with its id and value.
     */
    final void addItem(int id, int label, int flags) {
        addEntry(2, id, label, 0, 0, 0, flags);
    }

    /**
     * Appends one item record when there is room, and stays quiet when full. The label text is
     * looked up once and stored in itemLabels.
     */
    final void addEntry(int type, int id, int label, int firstValue, int valueCount, int value, int flags) {
        if (itemCount >= maxItems)
            return;
        unnamed.Text text = Resources.getText(label);
        int base = itemCount * 7;
        itemData[base] = type;
        itemData[base + 1] = id;
        itemData[base + 2] = label;
        itemData[base + 3] = firstValue;
        itemData[base + 4] = valueCount;
        itemData[base + 5] = value;
        itemData[base + 6] = flags;
        itemLabels[itemCount] = text;
        // Flag 3 marks an item as selectable. It is set only when the label resolves to text, and
        // key navigation skips items without it.
        if (text != null)
            itemData[base + 6] = GameUtil.setFlag(itemData[base + 6], 3, true);
        itemCount++;
        layoutValid = false;
    }

    /**
     * Appends a one-row table item whose cells are read from `text` starting at offset j. `flag`
     * decides selectability through flag 3, and k holds the other flag bits. The item's id is its
     * group slot. Nothing is added when either the group slots or the item capacity are used up.
     */
    final void addGroup(unnamed.Text text[], int i, int j, boolean flag, int k) {
        if (groupCount == maxGroups || itemCount >= maxItems)
            return;
        int l = groupCount;
        int i1 = itemCount * 7;
        itemGroups[l] = text;
        // Each group added here spans one row of `columns` cells, so a heading group measures 0 in
        // height.
        groupSizes[l] = 1;
        groupOffsets[l] = j;
        itemData[i1] = 6;
        itemData[i1 + 1] = l;
        itemData[i1 + 6] = k;
        itemData[i1 + 6] = GameUtil.setFlag(itemData[i1 + 6], 3, flag);
        itemLabels[itemCount] = null;
        groupCount++;
        itemCount++;
        layoutValid = false;
    }

    final void setFocusIndex(int i) {
        focusIndex = i;
    }

    final void setScrollTarget(int i) {
        scrollTarget = i;
    }

    final int getSelectedValue() {
        return getItemValue(selectedIndex);
    }

    /**
     * Current value index of item i, or -1 before layout. The index is not range-checked.
     */
    final int getItemValue(int i) {
        if (!layoutValid)
            return -1;
        else
            return itemData[i * 7 + 5];
    }

    /**
     * Out-of-range indices are ignored. A valid one is made visible through clampScroll.
     */
    final void setSelected(int i) {
        if (i >= 0 && i < itemCount) {
            selectedIndex = i;
            clampScroll();
        }
    }

    private unnamed.Text buildItemLabel(int i) {
        return buildLabel(i, itemData[i * 7 + 5]);
    }

    /**
     * Builds the decimal text for value j of a type 5 item, which is the first value plus j.
     * Example: first value 10 and j 3 give "13". Other types give null.
     */
    private unnamed.Text buildLabel(int i, int j) {
        if (itemData[i * 7] != 5)
            return null;
        int k = itemData[i * 7 + 3] + j;
        return new unnamed.Text(new StringBuffer().append(k).toString());
    }

    /**
     * Loops only so that a move onto an item without flag 3 can retry in the same direction; every
     * other path returns after one pass. With no wrap, a run of such items at the end leaves the
     * selection where it was, and so does a pass that comes back to where it began.
     */
    final void handleKey(int i) {
        int start = selectedIndex;
        while (true) {
            if (!layoutValid) {
                return;
            }
            switch (i) {
                // Confirm key. A scrollTarget takes priority. A type 2 item then sends its id and
                // value as event 0, and other items send event 1. Nothing is sent without a
                // commandSink.
                case 0:
                    if (scrollTarget >= 0) {
                        Resources.sendEvent(0, scrollTarget, -1);
                        return;
                    }
                    if (itemData[selectedIndex * 7] == 2 && commandSink != null) {
                        Resources.sendEvent(0, itemData[selectedIndex * 7 + 1], itemData[selectedIndex * 7 + 5]);
                        return;
                    }
                    if (commandSink != null) {
                        Resources.sendEvent(1, itemData[selectedIndex * 7 + 1], -1);
                        return;
                    }
                    break;

                case 1:
                    previousIndex = selectedIndex;
                    selectedIndex++;
                    // Past the end, the selection stays on the last item without wrap, and goes to
                    // 0 with wrap.
                    if (selectedIndex >= itemCount) {
                        if (!wrapAround && itemCount >= 1) {
                            selectedIndex = itemCount - 1;
                        } else {
                            selectedIndex = 0;
                        }
                    }
                    // items that cannot be selected are skipped
                    if (!GameUtil.hasFlag(itemData[selectedIndex * 7 + 6], 3)) {
                        // The search gives up and restores the starting item when it has hit the
                        // last item without wrap, or has come back round to where it started.
                        if (selectedIndex == itemCount - 1 && !wrapAround || selectedIndex == start) {
                            selectedIndex = start;
                            return;
                        }
                        continue;
                    }
                    // Event 2 reports a new selection. Event 3 reports a press that left it where
                    // it was, such as at the end without wrap.
                    if (selectedIndex != previousIndex && commandSink != null) {
                        Resources.sendEvent(2, itemData[selectedIndex * 7 + 1], -1);
                    } else if (commandSink != null) {
                        Resources.sendEvent(3, itemData[selectedIndex * 7 + 1], -1);
                    }
                    clampScroll();
                    return;

                case 2:
                    previousIndex = selectedIndex;
                    selectedIndex--;
                    // Before the start, the selection goes to the last item with wrap, and stays
                    // on 0 otherwise.
                    if (selectedIndex < 0) {
                        if (wrapAround && itemCount != 0) {
                            selectedIndex = itemCount - 1;
                        } else {
                            selectedIndex = 0;
                        }
                    }
                    if (!GameUtil.hasFlag(itemData[selectedIndex * 7 + 6], 3)) {
                        if (selectedIndex == 0 && !wrapAround || selectedIndex == start) {
                            selectedIndex = start;
                            return;
                        }
                        continue;
                    }
                    if (selectedIndex != previousIndex && commandSink != null) {
                        Resources.sendEvent(2, itemData[selectedIndex * 7 + 1], -1);
                    } else if (commandSink != null) {
                        Resources.sendEvent(3, itemData[selectedIndex * 7 + 1], -1);
                    }
                    clampScroll();
                    return;

                // Left and right keys step the value of type 4 and 5 items only. Other items fall
                // through to the single return.
                case 3:
                    if (itemData[selectedIndex * 7] != 4 && itemData[selectedIndex * 7] != 5) {
                        break;
                    }
                    stepValue(selectedIndex, 3);
                    return;

                case 4:
                    if (itemData[selectedIndex * 7] != 4 && itemData[selectedIndex * 7] != 5) {
                        break;
                    }
                    stepValue(selectedIndex, 4);
                    return;

                case 5:
                    if (focusIndex >= 0) {
                        Resources.sendEvent(0, focusIndex, -1);
                        return;
                    }
                    break;

                case 10:
                    // Page up repeats the previous-item key until the view scrolls. Then, for a
                    // vertical expanded bar, rowIndex goes back one page, or to pageCount when
                    // wrap is on at page 0.
                    repeatScroll(2);
                    if (needsScroll && expanded && scrollBarOrientation == 0) {
                        if (rowIndex == 0 && !wrapAround) {
                            rowIndex = 0;
                            return;
                        }
                        if (rowIndex == 0 && wrapAround) {
                            rowIndex = pageCount;
                            return;
                        }
                        rowIndex--;
                        return;
                    }
                    break;

                case 11:
                    // Page down repeats the next-item key until the view scrolls. Then rowIndex
                    // goes forward, wrapping to 0 past pageCount when wrap is on.
                    repeatScroll(1);
                    if (needsScroll && expanded && scrollBarOrientation == 0) {
                        rowIndex++;
                    }
                    if (rowIndex > pageCount && wrapAround) {
                        rowIndex = 0;
                        return;
                    }
                    break;

                case 12:
                case 13:
                    // Key 12 moves one column right and 13 one column left. The offset then shows
                    // that column, but no further than needed to bring the last columns into view.
                    // Example: columns of 50, padding 5 and maxWidth 110 fit the last two columns,
                    // so the offset never drops below -55 - 5 = -60. Showing column 2 asks for
                    // -110, which clamps to -60.
                    if (columns > 0) {
                        int step = 0;
                        if (i == 12 && columnIndex < columns) {
                            step = -1;
                        }
                        if (i == 13 && columnIndex > 0) {
                            step = 1;
                        }
                        if (step != 0) {
                            int fitWidth = columnWidths[columns - 1];
                            int firstFit = columns - 2;
                            columnIndex -= step;
                            columnIndex = GameUtil.clamp(columnIndex, 0, columns - 1);
                            for (; firstFit >= 0 && fitWidth + columnWidths[firstFit] + padding < maxWidth; firstFit--) {
                                fitWidth += columnWidths[firstFit] + padding;
                            }
                            int hiddenWidth = 0;
                            for (int c = 0; c < firstFit + 1; c++) {
                                hiddenWidth -= columnWidths[c] + padding;
                            }
                            int minOffset = hiddenWidth - (padding + headerLeftWidth);
                            contentOffsetX = 0;
                            for (int c = 0; c < columnIndex; c++) {
                                contentOffsetX -= columnWidths[c];
                            }
                            contentOffsetX -= padding * columnIndex;
                            contentOffsetX = GameUtil.clamp(contentOffsetX, minOffset, 0);
                        }
                    }
                    break;

                default:
                    break;
            }
            return;
        }
    }

    /**
     * Changing alignment moves items, so layout is invalidated. setTitleAlign does not need that,
     * since the header is aligned at paint time.
     */
    final void setAlign(int i) {
        alignMode = i;
        layoutValid = false;
    }

    final void setTitleAlign(int i) {
        titleAlign = i;
    }

    /**
     * Allocates both 7-int-per-item arrays and the label array. A size of 0 or less clears the
     * item arrays, so no item can be added. Items already held are lost, because the arrays are
     * replaced without being copied.
     */
    final void setCapacity(int i) {
        if (i > 0) {
            itemData = new int[i * 7];
            layoutData = new int[i * 7];
            maxItems = i;
            itemLabels = new unnamed.Text[i];
        } else {
            layoutData = null;
            itemData = null;
            maxItems = 0;
        }
        layoutValid = false;
    }

    /**
     * Switches to the stacked list layout (mode 0), invalidating layout only when the mode
     * actually changes.
     */
    final void setVerticalMode(int i) {
        if (layoutMode != 0) {
            layoutMode = 0;
            layoutValid = false;
        }
    }

    /**
     * Setting min and max to the same values fixes the body size.
     */
    final void setBounds(int i, int j) {
        setMinSize(i, j);
        setMaxSize(i, j);
    }

    final void setAnchor(int i, int j) {
        anchorX = i;
        anchorY = j;
    }

    /**
     * requestedMaxHeight keeps the caller's height, because layout may shrink maxHeight to whole
     * rows.
     */
    final void setMaxSize(int i, int j) {
        maxWidth = i;
        maxHeight = requestedMaxHeight = j;
    }

    final void setMinSize(int i, int j) {
        minWidth = i;
        minHeight = j;
    }

    /**
     * Takes effect at the next layout, but it does not invalidate the current one.
     */
    final void setPadding(int i, int j, int k) {
        padding = i;
        spacing = j;
        indent = k;
    }

    /**
     * Layout is invalidated only when a font actually changes. Both list fonts must be set before
     * layout does anything.
     */
    final void setFonts(TextRenderer normal, TextRenderer selected, TextRenderer header) {
        if (normalFont != normal || selectedFont != selected || headerFont != header)
            layoutValid = false;
        normalFont = normal;
        selectedFont = selected;
        headerFont = header;
    }

    final void setCommandSink(Resources sink) {
        commandSink = sink;
        layoutValid = false;
    }

    final void setWrap(boolean items, boolean values) {
        wrapAround = items;
        wrapSelection = values;
    }

    /**
     * Releases any old width array through GameUtil and takes a new one from GameUtil.newInts. The
     * widths are filled by the next layout.
     */
    final void setColumns(int k) {
        if (columnWidths != null) {
            GameUtil.releaseInts(columnWidths);
            columnWidths = null;
        }
        columns = k;
        columnWidths = GameUtil.newInts();
    }

    final void clearBackground() {
        backImage = null;
        backStyle = null;
    }

    final void setTitleText(int l) {
        titleText = Resources.getText(l);
    }

    final void setTitleOffset(int i) {
        titleOffset = i;
    }

    final void setMarkerIndex(int i) {
        markerIndex = i;
    }

    /**
     * A new image bank changes icon sizes, so layout is invalidated.
     */
    final void setImageBank(AnimationPlayer animationPlayer) {
        imageBank = animationPlayer;
        layoutValid = false;
    }

    /**
     * These page icons frame the value of a selected value row, and the neighbours in mode 2.
     * Their widths count in value row widths.
     */
    final void setLeftIcons(int j, int k) {
        layoutValid = false;
        pageIconIndex = j;
        pageIconAltIndex = k;
    }

    final void setUpDownIcons(int l, int k) {
        layoutValid = false;
        upArrowIndex = l;
        downArrowIndex = k;
    }

    /**
     * The first icon is drawn beside unselected items and sizes rows in layout. The second is
     * drawn beside the selected item only.
     */
    final void setSelectedIcons(int l, int k) {
        selectedIconIndex = l;
        selectedFocusIcon = k;
    }

    final void setHeaderIcons(int k, int i, int j) {
        layoutValid = false;
        headerIconIndex = k;
        subIconIndex = -1;
        footerIconIndex = j;
    }

    /**
     * Reads the width and height of the header, footer and two page icons from imageBank. Each
     * absent icon, or a missing bank, leaves 0. It switches the bank's current animation as a side
     * effect.
     */
    private void measureIcons() {
        headerLeftHeight = 0;
        headerLeftWidth = 0;
        footerLeftHeight = 0;
        footerLeftWidth = 0;
        topIconHeight = 0;
        topIconWidth = 0;
        bottomIconHeight = 0;
        bottomIconWidth = 0;
        if (imageBank != null) {
            if (headerIconIndex >= 0) {
                imageBank.setAnimation(headerIconIndex, 0);
                headerLeftWidth = imageBank.getWidth();
                headerLeftHeight = imageBank.getHeight();
            }
            if (footerIconIndex >= 0) {
                imageBank.setAnimation(footerIconIndex, 0);
                footerLeftWidth = imageBank.getWidth();
                footerLeftHeight = imageBank.getHeight();
            }
            if (pageIconIndex >= 0) {
                imageBank.setAnimation(pageIconIndex, 0);
                topIconWidth = imageBank.getWidth();
                topIconHeight = imageBank.getHeight();
            }
            if (pageIconAltIndex >= 0) {
                imageBank.setAnimation(pageIconAltIndex, 0);
                bottomIconWidth = imageBank.getWidth();
                bottomIconHeight = imageBank.getHeight();
            }
        }
    }

    // Steps the value of a choice item (key 4 goes back) and keeps its value column aligned.
    private void stepValue(int j, int k) {
        if (j < 0)
            return;
        int l = itemData[j * 7 + 5];
        if (k == 4)
            l--;
        else
            l++;
        // With wrap, going below 0 jumps to the last value and going past the last jumps to 0.
        // Without wrap, the value is clamped to that range.
        if (wrapSelection) {
            if (l < 0)
                l = itemData[j * 7 + 4] - 1;
            else if (l >= itemData[j * 7 + 4])
                l = 0;
        } else if (l < 0)
            l = 0;
        else if (l >= itemData[j * 7 + 4])
            l = itemData[j * 7 + 4] - 1;
        // When the value changes, the value x moves by the width difference so the value keeps its
        // right edge. Example: old text 30 px and new text 20 px move it 10 px right. Callers in
        // this class pass selectedIndex as j.
        if (itemData[j * 7 + 5] != l) {
            int i1;
            if (itemData[j * 7] == 5) {
                int j1 = normalFont.measure(buildLabel(j, l));
                i1 = normalFont.measure(buildItemLabel(j)) - j1;
            } else {
                int k1 = normalFont.measure(Resources.getText(itemData[selectedIndex * 7 + 3] + l));
                i1 = normalFont.measure(Resources.getText(itemData[selectedIndex * 7 + 3] + itemData[selectedIndex * 7 + 5])) - k1;
            }
            layoutData[selectedIndex * 7 + 2] += i1;
            itemData[j * 7 + 5] = l;
            // Event 4 reports a changed value and event 5 a step that changed nothing, both with
            // the item id and its value.
            Resources.sendEvent(4, itemData[selectedIndex * 7 + 1], itemData[selectedIndex * 7 + 5]);
            return;
        }
        Resources.sendEvent(5, itemData[selectedIndex * 7 + 1], itemData[selectedIndex * 7 + 5]);
    }

    /**
     * Body height from the last layout, or -1 before layout.
     */
    final int getLayoutHeight() {
        if (layoutValid)
            return contentHeight;
        else
            return -1;
    }

    /**
     * Body width from the last layout, with the arrow column included, or -1 before layout.
     */
    final int getLayoutWidth() {
        if (layoutValid)
            return contentWidth;
        else
            return -1;
    }

    public final void setItemFlags(int l, int i1, int k1, boolean flag) {
        for (int l1 = 0; l1 < itemCount; l1++)
            if (itemData[l1 * 7] == 2 && itemData[l1 * 7 + 1] == 502) {
                itemData[l1 * 7 + 6] = GameUtil.setFlag(itemData[l1 * 7 + 6], k1, false);
                return;
            }
    }

    /**
     * Sets expanded, which makes a scrolling list draw the scroll bar instead of the arrows.
     */
    final void setHorizontal(boolean flag) {
        expanded = flag;
    }

    final void lockPosition(boolean flag) {
        lockedPosition = true;
    }

    /**
     * Has effect only after lockPosition. Layout then keeps this bar position and span instead of
     * deriving them from the anchor. A span of 0 or less keeps the previous span.
     */
    final void setScrollBarRegion(int k, int l, int j) {
        if (lockedPosition) {
            scrollX = 15;
            scrollY = l;
            if (j > 0)
                scrollSpan = j;
        }
    }

    final void setScrollBarColors(int i, int k) {
        scrollBarColor = -1;
        scrollThumbColor = k;
    }

    /**
     * Cap images for the expanded scroll bar. The bar is drawn only when both indices are 0 or
     * more.
     */
    final void setScrollBarIcons(int i, int j) {
        scrollStartIcon = i;
        scrollEndIcon = j;
    }

    final void setDirection(int i) {
        if (i != 0 && i != 1) {
            scrollBarOrientation = 0;
            return;
        }
        scrollBarOrientation = i;
    }

    /**
     * Read at layout and at paint time, but it does not invalidate the current layout.
     */
    public final void setFixedBounds(boolean flag) {
        fixedBounds = flag;
    }

    /**
     * Colours of the bars behind items with flag 10: the first for unselected items and the second
     * for the selected one.
     */
    public final void setFocusColors(int i, int j) {
        normalColor = i;
        selectedColor = j;
    }
}
