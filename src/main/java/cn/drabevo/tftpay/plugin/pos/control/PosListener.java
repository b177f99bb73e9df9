/*
 * Empty interface with no methods; implementers need supply nothing.
 */
package cn.drabevo.tftpay.plugin.pos.control;

public abstract interface PosListener
{
}
