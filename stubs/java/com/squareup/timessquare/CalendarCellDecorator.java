package com.squareup.timessquare;

import java.util.Date;

/**
 * Stand-in for times-square's CalendarCellDecorator: changes how the cell of a date looks.
 */
public interface CalendarCellDecorator {

    void decorate(CalendarCellView cellView, Date date);
}
