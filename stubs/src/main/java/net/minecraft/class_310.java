// Stand-in for Minecraft's client (class_310): only the target of ExampleClientMixin.
package net.minecraft;

public class class_310 {
}
