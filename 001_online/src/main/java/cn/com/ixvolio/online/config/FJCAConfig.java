/*
 * Reuses every CCAConfig setting unchanged under a separate type name.
 */
package cn.com.ixvolio.online.config;

public class FJCAConfig extends CCAConfig{
	
}
