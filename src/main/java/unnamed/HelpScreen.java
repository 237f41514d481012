/*
 * Scrolling text page. The constructor joins the guide titles and texts into one string, using "~"
 * as a line-break mark, and wraps it to 280 pixels. update moves the wrapped lines up or down each
 * frame, and render draws them over the hud's stage frame. Keys set the scroll direction and
 * speed, and key -7 returns to the title or the world according to screenId.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.midlet.GameScreen;

public final class HelpScreen implements GameScreen {

    private Vector lines;
    private int scrollY = 50;
    private int scrollSpeed;
    private String content = "";
    private String[] guideTitles = {" Những chỉ dẫn cơ bản ", " chỉ dẫn trạng thái tính cách ", " Chỉ dẫn trang phục và vũ khí", " Chỉ dẫn đồ ", " Chỉ dẫn kỹ năng ", " Chỉ dẫn nhiệm vụ "};
    private String[] guideTexts = {" m lên ( hoặc phím 2) : nhảy lên/ di chuyển con trỏ lên; ~ Di phím xuống ( phím số 8) : cúi xuống/ di chuyển con trỏ xuống; ~ Di phím bên trái (phím số 4) : di chuyển sang bên trái/di con trỏ sang bên trái; ~ Di phím bên phải ( hoặc phím số 6) : Di chuyển sang bên phải/ di chuyển con trỏ sang bên phải; ~ Phím giữa ( hoặc phím 5) : xác nhận lại phím ~ phím ở giữa : hủy bỏ/ quay lại. ", " Trong trò chơi, phím ở giữa có thể mở được menu, chọn menu trạng thái để biết được mức độ hiện tại, exp, MP,Att,Def,SP và tiền. ", " Trong trò chơi, phím ở giữa có thể mở được menu, chọn menu thiết bị có thể kiểm tra hoặc thay đổi vũ khí và thiết bị hiện tại. Sử dụng thiết bị và vũ khí tối ưu đầu tiên cần phải học một số kỹ năng. ", " Trong trò chơi, phím ở giữa có thể mở được menu, chọn menu mục lục để sử dụng hoặc dỡ bỏ vũ khí  hay thiết bị.. ", " Trong trò chơi, phím ở giữa có thể mở được menu, chọn menu chức năng để sử dụng hoặc kiểm tra chức năng hoặc ma thuật. Chúng có thể được học trong menu rèn luyện.. ", " Trong trò chơi, phím phải có thể mở được menu, chọn menu nhiệm vụ để kiểm tra nhiệm vụ chính hoặc nhiệm vụ mở rộng, "};
    
    /**
     * Only kind 1 fills content as "1.title:text~2.title:text..."; any other kind, such as the 0
     * that switchScreen(5) passes, wraps an empty string.
     */
    public HelpScreen(int kind) {
        if (kind == 1) // the game guide
        {
            content = "1." + guideTitles[0] + ":" + guideTexts[0];
            for (int i = 1; i < guideTitles.length; i++) {
                content += "~" + (i + 1) + "." + guideTitles[i] + ":" + guideTexts[i];
            }
        }
        lines = ResourceUtils.wrapText(content, GameConfig.font, 280, "~");
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case 50: // 2
                // Up keys set speed 2, which update treats as scrolling down; down keys set 1, and
                // release code 1000 resets it to 0.
                scrollSpeed = 2;
                break;
            case -2:
            case 56: // 8
                scrollSpeed = 1;
                break;
            case -6:
                break;
            case -7:
                if (GameManager.instance.screenId == 0) {
                    GameManager.instance.switchScreen(3);
                } else if (GameManager.instance.screenId == 1) {
                    GameManager.instance.hud.setStage(0);
                    GameManager.instance.switchScreen(7);
                }
                break;
            case 1000:
                scrollSpeed = 0;
                break;
        }

    }

    public final void update() {
        // Speed 2 moves the text down 3 px per frame; speeds 0 and 1 move it up by 2 + 2*speed, so
        // 2 px when idle and 4 px with a down key held.
        if (scrollSpeed != 0 && scrollSpeed != 1) {

            scrollY += 3;
            if (scrollY > 240) {
                // Past the bottom edge the text restarts just above the top: 20 lines with
                // fontHeight 12 put scrollY at -280.
                scrollY = -lines.size() * (GameConfig.fontHeight + 2);
            }
        } else {
            scrollY -= 2 + (scrollSpeed << 1);
            // The condition reduces to scrollY plus the block height being below 0, meaning the
            // last line has left the top; the text then restarts at y 240.
            if (scrollY + 21 + lines.size() * (GameConfig.fontHeight + 2) < 21) {
                scrollY = 240;
            }
        }
    }

    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.setColor(0xffffff);
        for (int i = 0; i < lines.size(); i++) {
            // Anchor 20 is TOP|LEFT; the line pitch fontHeight + 2 matches the one update uses for
            // the block height.
            g.drawString((String) lines.elementAt(i), 20, scrollY + i * (GameConfig.fontHeight + 2), 20);
        }
        GameManager.instance.hud.drawStage(g, -1, 1);
    }
}
