/*
 * A final class that declares no fields, constructors or methods.
 */
package cn.drabevo.tftpay.plugin;

public final class EmptyPluginHolder {
}
