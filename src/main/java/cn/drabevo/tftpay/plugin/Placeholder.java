/*
 * Empty final class with no members.
 */
package cn.drabevo.tftpay.plugin;

public final class Placeholder {
}
