// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public abstract static class MouseInput extends ScreenEvent {
        protected MouseInput(Screen screen) {
            super(screen);
        }
    }

    public abstract static class MouseButtonPressed extends MouseInput {
        private final int button;

        /**
         * Forge's button events also carry mouse coordinates; only the button is kept here.
         */
        protected MouseButtonPressed(Screen screen, int button) {
            super(screen);
            this.button = button;
        }

        public int getButton() {
            return button;
        }

        @Cancelable
        public static class Pre extends MouseButtonPressed {
            public Pre(Screen screen, int button) {
                super(screen, button);
            }
        }

        public static class Post extends MouseButtonPressed {
            public Post(Screen screen, int button) {
                super(screen, button);
            }
        }
    }
}
