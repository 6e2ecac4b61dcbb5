// Stand-in for Minecraft's ScoreAccess (class_9014): sets one holder's score.
package net.minecraft;

@FunctionalInterface
public interface class_9014 {
    void method_55410(int score);
}
