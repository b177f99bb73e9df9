package cn.drabevo.tftpay.plugin.card;

/**
 * A pay-way row with no bank behind it (the swipe-card payment); name is the text it shows.
 */
public class NoteItem {
	public String name;
}
