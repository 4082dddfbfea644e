package com.quaravio.youkami.apply_filter;

/**
 * One effect of a film's filter list. The films that the app offers ("Y" and "A") add none.
 */
public class FilterSelection {
}
