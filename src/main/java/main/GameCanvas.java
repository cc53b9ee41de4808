/*
 * Runs the game's main canvas. Each frame, updateFrame pumps network messages, handles pending
 * disconnect flags and updates the layered screens, and paint then draws those layers back to
 * front with toasts, the transition and chat lines on top. Key and pointer callbacks only record
 * input into shared static arrays and pass keys to the topmost layer. Screens read those arrays
 * while they update, and clearKeyFlags wipes the per-frame flags at the end of every frame that
 * has a current screen. The constructor measures the screen, fills the Texts strings for the
 * chosen language and loads assets. Static helpers format numbers and durations, load scaled
 * images, test hit areas and queue toast messages.
 */
package main;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ShopScreen;
import unnamed.GameScene;
import unnamed.DialogPanel;
import unnamed.ScreenTransition;
import unnamed.Startup;
import unnamed.ToastMessage;
import unnamed.ImageCache;
import unnamed.SoftKeyMode;
import unnamed.BoxPainter;
import unnamed.Layer;
import unnamed.BuddyListScreen;
import unnamed.Fonts;
import unnamed.Popup;
import unnamed.PacketSender;
import unnamed.LoginMenu;
import unnamed.Geometry;
import unnamed.CommandListener;
import unnamed.InputDialog;
import unnamed.MapScreen;
import unnamed.GameCanvasBase;
import unnamed.ClickState;
import unnamed.Texts;
import unnamed.BaseScreen;
import unnamed.WorldScreen;
import unnamed.NetworkFactory;
import unnamed.SelectionState;
import unnamed.ScaledGraphics;
import unnamed.EntryList;
import unnamed.Logger;

public final class GameCanvas extends GameCanvasBase implements CommandListener, Runnable {
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Builds the string from the lowest three digits upward, putting a dot before each group and
	 * zero-padding it to three digits. For 1234567 the first pass gives ".567", the second
	 * ".234.567", and the last value, 1, is below 1000, so the result is "1.234.567". For 1005 it
	 * gives "1.005", and 0 gives "0".
	 */
	public static String formatNumber(int value) {
		String result = "";

		// groupCount is only an upper bound on loop passes, since the break below ends the loop
		// once the remaining value drops under 1000.
		int groupCount = Math.abs(value) / 1000 + 1;

		for (int i = 0; i < groupCount; i++) {
			if (value < 1000) {
				result = String.valueOf(value) + result;
				break;
			}
			// A zero group still needs three digits, so it becomes ".000" and 2000 prints as
			// "2.000".
			int group = value % 1000;
			if (group == 0) {
				result = ".000" + result;
			} else if (group < 10) {
				result = ".00" + group + result;
			} else if (group < 100) {
				result = ".0" + group + result;
			} else {
				result = "." + group + result;
			}
			value /= 1000;
		}

		return result;
	}

	/**
	 * Tests the current pointer position against an inclusive rectangle, so a width of 10 accepts
	 * 11 columns. Unlike isPointerInRect, it does not require the pointer to be down or just
	 * released.
	 */
	public static boolean isPointerOver(int x, int y, int width, int height) {
		if (pointerX[0] >= x & pointerX[0] <= x + width & pointerY[0] >= y & pointerY[0] <= y + height) {
			return true;
		}
		return false;
	}

	/**
	 * Positive when the pointer is now left of where the press started; pointerDeltaY likewise for
	 * above.
	 */
	public static int pointerDeltaX() {
		return dragStartX[0] - pointerX[0];
	}

	public static int pointerDeltaY() {
		return dragStartY[0] - pointerY[0];
	}

	/**
	 * Screen metrics are read first because the layout flags and the text tables below depend on
	 * them. instance is published before the strings and assets are loaded.
	 */
	public GameCanvas() {
		screenWidth = getCanvasWidth();
		screenHeight = getCanvasHeight();
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		// largeScreen is set only on touch devices at least 240 pixels wide. A 240-pixel screen
		// without pointer events keeps it false.
		if (hasPointerEvents()) {
			pointerSupported = true;
			if (screenWidth >= 240) {
				largeScreen = true;
			}
		}
		clickState = new ClickState();

		// Screens 160 pixels tall or shorter get a different anchor setting for Layer.
		if (screenHeight <= 160) {
			Layer.anchorFlags = 17;
		}
		instance = this;
		System.gc();
		// The static initializer sets language to 1, which equals languageVietnamese, so this
		// branch runs unless language is changed before construction.
		if (language == languageVietnamese) {
			Texts.addFriend = "Kết bạn";
			Texts.friendTitle = "BẠN BÈ";
			Texts.achievement = "Thành tựu";
			Texts.noConnection = "Không thể kết nối.";
			Texts.lostConnection = "Mất kết nối";
			Texts.pleaseWait = "Xin chờ...";
			Texts.ok = "OK";
			Texts.no = "Không";
			Texts.yes = "Có";
			Texts.select = "Chọn";
			Texts.close = "Đóng";
			Texts.join = "Vào";
			Texts.newGame = "Chơi\nmới";
			Texts.start = "Bắt đầu";
			Texts.exit = "Thoát";
			Texts.inventoryEmpty = "Hành trang anh hiện không có đồ.";
			Texts.buy = "Mua";
			Texts.use = "Dùng";
			Texts.extend = "Gia hạn";
			Texts.delete = "Xóa";
			Texts.upgrade = "Nâng cấp";
			Texts.improve = "Cải tiến";
			Texts.day = "ngày";
			Texts.emailOrPhone = "Email/số điện thoại";
			Texts.password = "Mật khẩu";
			Texts.updateInfo = "Cập nhật\nthông tin";
			Texts.resetPasswordInfo = "Thông tin dùng để lấy lại mật khẩu hoặc đăng nhập từ máy khác.";
			Texts.chat = "Chat";
			Texts.leaveClan = "Rời đội";
			Texts.kickOut = "Đuổi";
			Texts.joinClan = "Vào đội";
			Texts.member = "Thành viên";
			Texts.requestSent = "Đã gửi yêu cầu";
			Texts.noDoctorNeeded = "Bây giờ, anh chưa cần cứu thương.";
			Texts.open = "Mở";
			String[] materialNames = {"Vải", "Gổ"};
			// Empty strings hold their positions so that each later stat name keeps its index.
			// This list and the English one both have 29 entries.
			Texts.gunStatNames = new String[]{"Tấn công", "T.Độ bắn", "Chính xác", "Headshot", "Giáp", "Bắn L.Tục", "Rút máu", "Choáng", "", "Phạm vi", "", "", "Tỉ lệ", "", "Kháng bom", "K.Choáng", "Hồi máu", "Máu", "Chính xác", "Exp", "", "", "", "", "", "", "Bất tỉnh", "", "Mức kháng"};
			Texts.average = "Trung bình";
			Texts.areaRange = "Số khu(0-99)";
			Texts.expireShort = "HSD";
			Texts.expireDate = "Hạn dùng";
			Texts.expired = "Hết hạn";
			Texts.transferSuccess = "Nhường thành công";
			Texts.clanLeaderNotice = "Bạn được làm chủ ban hội";
			Texts.removeRequestSuccess = "Bỏ yêu cầu thành công";
			Texts.kickedFromClan = "Bạn bị đuổi ra khỏi đội";
			Texts.leftClanSuccess = "Rời đội thành công";
			Texts.createClanSuccess = "Tạo đội thành công";
			Texts.score = "Điểm";
			Texts.outOfAmmo = "Hết đạn.";
			Texts.outOfGrenades = "Hết lựu đạn.";
			Texts.changeGun = "Hãy đổi súng khác";
			Texts.thanks = "Cảm ơn";
			Texts.help = "Cứu tôi";
			Texts.hurryToCar = "Dẫn tôi về xe, nhanh lên.";
			Texts.defend = "Đở";
			Texts.achievementTitle = "THÀNH TỰU";
			Texts.refuse = "Từ chối";
			Texts.accept = "Chấp nhận";
			Texts.clanScore = "Điểm đội";
			Texts.rank = "Hạng";
			Texts.requestJoinClan = "Xin vào đội";
			Texts.joinedRoom = "Đã vào phòng";
			Texts.cancelTask = "Hủy\nnhiệm vụ";
			Texts.exterminate = "Tiêu diệt";
			Texts.missionTitle = "NHIỆM VỤ";
			Texts.create = "Tạo";
			Texts.clanNamePrompt = "Tiểu đội của anh tên gì?";
			Texts.nameNotEntered = "Chưa nhập tên";
			Texts.takeHostageToCar = "Hãy đưa con tin về xe";
			Texts.mustSaveMeFirst = "Anh phải cứu tôi mới có thể đi tiếp";
			Texts.doctorsBusy = "Quân y đang bận.";
			Texts.noHpInInventory = "Không có máu trong hành trang.";
			Texts.friends = "Bạn bè";
			Texts.inventoryTab = "Hành\ntrang";
			Texts.profileTab = "Bản thân";
			Texts.optionsTab = "Chức năng";
			Texts.registerTab = "Đăng ký\ntài khoản";
			Texts.clanTab = "Tiểu đội";
			Texts.exitTab = "Thoát";
			Texts.changeArea = "Đổi khu";
			Texts.messages = "Tin nhắn";
			Texts.worldChat = "Chat thế giới";
			Texts.settings = "Cài đặt";
			Texts.clanInfo = "Thông tin\nđội";
			Texts.clanList = "Danh sách\nđội";
			Texts.back = "Quay về";
			Texts.gunFreeZone = "Khu vực không sử dụng súng";
			Texts.info = "Thông tin";
			Texts.challenge = "Thách\nđấu";
			Texts.taunts = new String[]{"Này nhóc đừng để hy sinh sớm nha!", "Nhìn cái gì biến đi chỗ khác!", "Anh ra kia xếp hàng đừng chen ngang chứ.", "Haha. Ta cái gì cũng có, chỉ có cái gan dạ là không thôi.", "Ra ngoài kia nhớ cẩn thận cái đầu của mình."};
			Texts.requestSentTo = "Đã gửi yêu cầu tới ";
			Texts.quickHelp = "Cứu nhanh";
			Texts.addedFriend = "Đã thêm người này vào danh sách.";
			Texts.challengeFrom = "Anh nhận được lời thách đấu từ ";
			Texts.inviteAccepted = "Anh đã chấp nhận lời mời";
			Texts.tutorialLines = new String[]{"Ta là Stephen, sẽ là người hướng dẫn cho anh", "về những quy định cơ bản trong doanh trại chúng ta.", "! Hãy tiến lên phía trước !", "Bắn vỡ toàn bộ bia tập!", "Nhanh, nhắm kỹ", "Làm tốt lắm. Hãy dùng súng phá hủy hết vật cản kia.", "Bắn chính xác lắm, anh hãy cứu con tin ở đằng kia.", "Gã Saddam kia có khẩu Bazooka rất nguy hiểm. Cẩn thận gã.", "Anh có 3 túi cứu thương. Hãy sử dụng khi cần thiết !", "Anh có 10 quả lựu đạn. Hãy ném hắn !", "Nằm xuống sẽ được hồi phục lại khi bị thương.", "Anh đã trọng thương chờ quân y điều trị.", "Mohamed chuyên cung cấp trang bị.", "Nick chuyên gia về vũ khí.", "Helen có đầy đủ các loại đạn dược.", "Anh có thể mua đồ thời trang tại đây.", "Mark sẽ giúp anh đi làm nhiệm vụ.", "Khu vực bên ngoài cổng doanh trại rất nguy hiểm.", "Anh nên trang bị dụng cụ trước khi ra.", "Để an toàn, anh nên gặp Mark để làm nhiệm vụ trước.", "Tập đoàn XForce là gia đình của anh. Hãy tuân thủ kỷ luật."};
			Texts.recruitLines = new String[]{"Anh kia!", "Nhanh lên", "Hãy tiến về phía trước", "Tân binh ", " anh đã gia nhập tập đoàn XForce."};
			Texts.welcomeLines = new String[]{"Chào mừng ", " đến với tập đoàn XForce."};
			Texts.sitDownLines = new String[]{"Ngồi thấp xuống!", "Bắn hết bao cát", "Ngồi thấp xuống để bắn."};
			Texts.bringHostageHint = "Hãy dẫn con tin về xe ở nơi bắt đầu.";
			Texts.nextButton = "Tiếp";
			Texts.tabNames = new String[]{"Quần\náo", "Súng", "Đạn", "Binh\nchủng"};
			Texts.removeRequest = "Bỏ\nyêu cầu";
			Texts.invite = "Mời";
			Texts.clanListTitle = "DANH SÁCH ĐỘI";
			Texts.inviteUpper = "MỜI";
			Texts.peopleSuffix = " người";
			Texts.changeZoneTitle = "ĐỔI KHU";
			Texts.zonePrefix = "Khu ";
			Texts.clanTitle = "TIỂU ĐỘI";
			Texts.friendHints = new String[]{"Anh chưa có người bạn nào, chọn vào 1 người,", " bấm kết bạn để làm bạn với họ."};
			Texts.sentInviteTo = "Đã gửi lời mời tới ";
			Texts.deleteFriendPrompt = "Anh có muốn xóa người này không?";
			Texts.playTogether = "Chơi cùng";
			Texts.message = "Nhắn tin";
			Texts.messageTitle = "TIN NHẮN";
			Texts.youReceived = "Anh nhận được ";
			Texts.receivedSuccess = "Nhận thành công";
			Texts.deleteSuccess = "Xóa thành công";
			Texts.settingsTitle = "CÀI ĐẶT";
			Texts.sound = "Âm thanh";
			Texts.softKeys = "Phím ảo";
			Texts.statLabels = new String[]{"Máu", "Tấn công", "Giáp", "Tầm xa", "TĐ bắn", "Headshot", "Chính xác", "Né tránh", "Hồi máu/giây"};
			Texts.profileLabels = new String[]{"Lv: ", "Tổng trận: ", "Thắng: ", "Thua: ", "Pk: ", "Theo dõi: "};
			Texts.arenaLabel = "Chiến trường: ";
			Texts.gunInfo = "Thông tin\nSúng";
			Texts.carInfo = "Thông tin\nXe";
			Texts.infoTitle = "THÔNG TIN";
			Texts.fightLabel = "Chiến đấu: ";
			Texts.followLabel = "Theo dõi: ";
			Texts.connecting = "Đang kết nối...";
			Texts.download = "Tải";
			Texts.downloadNeeded = "Anh cần tải dữ liệu để chơi.";
			Texts.hello = "Chào";
			Texts.returnedSuffix = " đã quay trở lại.";
			Texts.accountTab = "Tài\nkhoản";
			Texts.continueTab = "Chơi\ntiếp";
			Texts.useOldAccount = "Dùng tài khoản cũ hoặc bấm chơi để chơi mới";
			Texts.serverLabel = "Máy chủ: ";
			Texts.notYet = "Chưa có";
			Texts.askName = "Anh tên gì ?";
			Texts.askServer = "Anh muốn vào máy chủ nào ?";
			Texts.loggingIn = "Đang đăng nhập...";
			Texts.loadingData = "Đang tải dữ liệu...";
			Texts.continueNewGame = "Tiếp tục\nchơi mới";
			Texts.characterPrefix = "Nhân vật ";
			Texts.notRegisteredWarning = " chưa đăng ký. Anh sẽ bị mất nếu tiếp tục.";
			Texts.creatingCharacter = "Đang tạo nhân vật...";
			Texts.connect = "Kết nối";
			Texts.reconnectNeeded = "Anh cần kết nối lại.";
			Texts.forgotPassword = "Quên\nmật\nkhẩu";
			Texts.enterEmailPhone = "Nhập email/ số điện thoại của anh";
			Texts.cancel = "Thôi";
			Texts.welcomeNewPlayer = "Chào mừng tân binh, yêu cầu cung cấp lý lịch của anh";
			Texts.menuTabs = new String[]{"TRANG BỊ", "HÀNH TRANG", "CỬA HÀNG", "NÂNG CẤP", "CẢI TIẾN", "RÃ ĐỒ", "TIẾP TẾ", "CỬA HÀNG", "XE", "", "KHO"};
			Texts.transfer = "Chuyển";
			Texts.ammo = "Đạn";
			Texts.rounds = "viên";
			Texts.gun = "Súng";
			Texts.putAway = "Cất vào";
			Texts.putInStorage = "Bỏ vào\nkho";
			Texts.useLabel = "Sử dụng";
			Texts.scrap = "Rã";
			Texts.up = "Lên";
			Texts.fastUpgrade = "Cải tiến nhanh";
			Texts.buyPrompt = "Anh muốn mua gì.";
			Texts.quantity = "Số lượng";
			Texts.permanent = "Vĩnh viễn";
			Texts.rent = "Thuê";
			Texts.chanceText = "Anh có thễ nhận 1 trong 4 cơ hội sau:";
			Texts.buyHere = "Anh có thể mua vật phẩm ở đây";
			Texts.putInChestPrompt = "Anh muốn bỏ vào rương không ?";
			Texts.takeOutPrompt = "Anh muốn lấy ra không ?";
			Texts.deletePrompt = "Anh muốn xóa không ?";
			Texts.scrapPrompt = "Anh có muốn rã không ?";
			Texts.usePrompt = "Anh muốn dùng không ?";
			Texts.moveToChestPrompt = "Anh muốn chuyển vào rương không ?";
			Texts.upgradePrompt = "Anh có muốn cải tiến không?";
			Texts.categoryNames = new String[]{"QUẦN ÁO", "SÚNG", "VẬT PHẨM", "BINH CHỦNG", "THỜI TRANG", "TÓC"};
			Texts.buySuccess = "Mua vật phẩm thành công";
			Texts.team = "Đội";
			Texts.missionUpper = "NHIỆM VỤ";
			Texts.loading = "Đang tải";
			Texts.difficultyNames = new String[]{"Sơ cấp", "Trung cấp", "Cao cấp", "Siêu cấp"};
			Texts.request = "Yêu cầu";
			Texts.loginLabel = "Đăng nhập";
			Texts.firstStatLabel = "Điểm";
			Texts.secondStatLabel = "Hạng";
			Texts.fromPrefix = "Từ";
			Texts.claimLabel = "Nhận thưởng";
			Texts.progressLabel = "Tiến độ:";
			Texts.levelLabel = "Cấp";
			Texts.priceLabel = "Giá:";
			Texts.spotSuffix = "đơn vị";
			Texts.textPrice = "Giá";
			Texts.textPlus = "+";
			Texts.textAction = "Dùng";
			Texts.textTakeOff = "Tháo";
			Texts.textSell = "Bán";
			Texts.textLocked = "Đã khóa";
			Texts.textTakeOut = "Lấy ra";
			Texts.textRate = "Tỉ lệ";
			Texts.textMaterials = "Nguyên liệu";
			Texts.textExpires = "Hạn";
			Texts.textOwnerLabel = "Chủ";
			Texts.textDash = "-";
			Texts.textConfirmSell = "Anh muốn bán không ?";
			Texts.textNoSpace = "Hành trang đã đầy.";
			Texts.textAccept = "Đồng ý";
			Texts.textEquip = "Trang bị";
			Texts.textConfirmTakeOff = "Anh muốn tháo ra không ?";
			Texts.textConfirmEquip = "Anh muốn trang bị không ?";
			Texts.textConfirmUse = "Anh muốn dùng không ?";
			Texts.actionDoneMessage = "Đã xong";
			Texts.presenceNotice = "đã vào";
			Texts.valuePrefix = "Giá trị: ";
			Texts.spotTypeNames = new String[]{"Quái", "Vật phẩm", "Kinh nghiệm", "Vàng"};
		} else {
			Texts.addFriend = "Add friend";
			Texts.friendTitle = "FRIEND";
			Texts.achievement = "Achievement";
			Texts.noConnection = "No connection.";
			Texts.lostConnection = "Lost connection";
			Texts.pleaseWait = "Please wait";
			Texts.ok = "OK";
			Texts.no = "No";
			Texts.yes = "Yes";
			Texts.select = "Select";
			Texts.close = "Close";
			Texts.join = "Join";
			Texts.newGame = "New Game";
			Texts.start = "Start";
			Texts.exit = "Exit";
			Texts.inventoryEmpty = "Your inventory is empty.";
			Texts.buy = "Buy";
			Texts.use = "Use";
			Texts.extend = "Extend";
			Texts.delete = "Delete";
			Texts.upgrade = "Update";
			Texts.improve = "Improve";
			Texts.day = "Day";
			Texts.emailOrPhone = "Email/Phone";
			Texts.password = "Password";
			Texts.updateInfo = "Update Info";
			Texts.resetPasswordInfo = "Info to reset password or log in on another device.";
			Texts.chat = "Chat";
			Texts.leaveClan = "Leave Clan";
			Texts.kickOut = "Kick out";
			Texts.joinClan = "Join Clan";
			Texts.member = "Member";
			Texts.requestSent = "Request sent";
			Texts.noDoctorNeeded = "No doctor needed… just a flesh wound. ";
			Texts.open = "Open";
			String[] materialNames = {"Silk", "Wood"};
			// This list keeps the same 29 positions, with empty strings in the same places as the
			// Vietnamese list, so a stat index selects the matching name in either language.
			Texts.gunStatNames = new String[]{"Attack", "Attack Speed", "Dodge", "Critical", "Armor", "Shot Count", "Damage", "Stun", "", "Range", "", "", "Success Rate", "", "DEF Bomb", "DEF Stun", "Heal", "HP", "Accuracy", "EXP", "", "", "", "", "", "", "Bind", "", "Resist"};
			Texts.average = "Average";
			Texts.areaRange = "Area(0-99)";
			Texts.expireShort = "HSD";
			Texts.expireDate = "Expire Date";
			Texts.expired = "Expired";
			Texts.transferSuccess = "Change successful";
			Texts.clanLeaderNotice = "You are clan leader";
			Texts.removeRequestSuccess = "Remove request successful";
			Texts.kickedFromClan = "You were kicked out of clan";
			Texts.leftClanSuccess = "Left clan successful";
			Texts.createClanSuccess = "Create clan successful";
			Texts.score = "Score";
			Texts.outOfAmmo = "Out of ammo.";
			Texts.outOfGrenades = "Out of grenades.";
			Texts.changeGun = "Change guns";
			Texts.thanks = "Thanks";
			Texts.help = "Help";
			Texts.hurryToCar = "Hurry, get me to the car.";
			Texts.defend = "Fend off";
			Texts.achievementTitle = "ACHIEVEMENT";
			Texts.refuse = "Refuse";
			Texts.accept = "Accept";
			Texts.clanScore = "Clan Score";
			Texts.rank = "Rank";
			Texts.requestJoinClan = "Join clan";
			Texts.joinedRoom = "Join room";
			Texts.cancelTask = "Cancel task";
			Texts.exterminate = "Exterminate";
			Texts.missionTitle = "MISSION";
			Texts.create = "Create";
			Texts.clanNamePrompt = "Choose clan name?";
			Texts.nameNotEntered = "Name not entered";
			Texts.takeHostageToCar = "Take the hostage to the car";
			Texts.mustSaveMeFirst = "Save me to continue";
			Texts.doctorsBusy = "All doctors are busy now.";
			Texts.noHpInInventory = "No HP in inventory.";
			Texts.friends = "Friend";
			Texts.inventoryTab = "Inventory";
			Texts.profileTab = "Profile";
			Texts.optionsTab = "Options";
			Texts.registerTab = "Register";
			Texts.clanTab = "Clan";
			Texts.exitTab = "Exit";
			Texts.changeArea = "Change area";
			Texts.messages = "Messages";
			Texts.worldChat = "World Chat";
			Texts.settings = "Settings";
			Texts.clanInfo = "Clan Info";
			Texts.clanList = "Clan List";
			Texts.back = "Return";
			Texts.gunFreeZone = "Gun Free Zone";
			Texts.info = "Info";
			Texts.challenge = "Challenge";
			Texts.taunts = new String[]{"Shoot first and ask questions later!", "At the first sign of trouble.. run!", "Stand strong and hold the line.", "If you fall, take at least 2 of them with you.", "Keep your head down and keep firing."};
			Texts.requestSentTo = "Request sent to";
			Texts.quickHelp = "Fast help";
			Texts.addedFriend = "Add friend successful.";
			Texts.challengeFrom = "Challenge request from";
			Texts.inviteAccepted = "Invite accepted.";
			Texts.tutorialLines = new String[]{"I’m Stephen, your instructor", "Some basic rules of our barracks.", "Let’s get started!", "Shoot all the targets!", "Ready.. Aim.. fire.", "Good job! Now take out that barrier.", "Good shot! Now save the hostage.", "Saddam is a bad dude with a bazooka. Be careful.", "You got 3 First Aid Kits. Be alert - accidents hurt!", "You got 10 grenades. Have a blast!", "When hurt, lie down to recharge your health.", "That looks bad. Someone call a doctor.", "Ali can hook you up with lots of good stuff.", "Nick has bad boys ready to do serious damage.", "Looking to load up?  Helen has your ammo.", "Don’t just dress to survive, dress to kill.", "Mark has updates on pending missions.", "Be careful - its dangerous out there.", "Be locked and loaded before leaving.", "See Mark to start new missions.", "X Force is a family. Follow the rules!"};
			Texts.recruitLines = new String[]{"Hey you!", "Hurry up", "Go ahead", "Newbie ", "You have joined Team X Force."};
			Texts.welcomeLines = new String[]{"Welcome ", " joined Team X Force."};
			Texts.sitDownLines = new String[]{"Sit down!", "Shoot the sand bags", "Sit down to shoot."};
			Texts.bringHostageHint = "Bring the hostage to the car.";
			Texts.nextButton = "Next";
			Texts.tabNames = new String[]{"Uniform", "Gun", "Ammo", "Clan"};
			Texts.removeRequest = "Remove request";
			Texts.invite = "Invite";
			Texts.clanListTitle = "CLAN LIST";
			Texts.inviteUpper = "Invite";
			Texts.peopleSuffix = " Members";
			Texts.changeZoneTitle = "CHANGE ZONE";
			Texts.zonePrefix = "Zone ";
			Texts.clanTitle = "CLAN";
			Texts.friendHints = new String[]{"This is no time to be alone. Find a friend!", "Click Add Friend to become friends."};
			Texts.sentInviteTo = "Send invite to ";
			Texts.deleteFriendPrompt = "Remove this friend?";
			Texts.playTogether = "Play";
			Texts.message = "Messages";
			Texts.messageTitle = "MESSAGES";
			Texts.youReceived = "You received";
			Texts.receivedSuccess = "Received successful";
			Texts.deleteSuccess = "Remove successful";
			Texts.settingsTitle = "SETTINGS";
			Texts.sound = "Sound";
			Texts.softKeys = "Soft Keys";
			Texts.statLabels = new String[]{"HP", "Attack", "Armor", "Range", "Attack Speed", "Critical", "Accuracy", "Dodge", "Heal Per Sec"};
			Texts.profileLabels = new String[]{"Lv: ", "Matches: ", "Wins: ", "Defeats: ", "Pk: ", "Follow: "};
			Texts.arenaLabel = "Arena: ";
			Texts.gunInfo = "Gun Info";
			Texts.carInfo = "Car Info";
			Texts.infoTitle = "INFO";
			Texts.fightLabel = "Fight: ";
			Texts.followLabel = "Follow: ";
			Texts.connecting = "Connecting…";
			Texts.download = "Down";
			Texts.downloadNeeded = "Update data to play.";
			Texts.hello = "Hello";
			Texts.returnedSuffix = " Come back.";
			Texts.accountTab = "Account";
			Texts.continueTab = "Play";
			Texts.useOldAccount = "Use old account or click play for new game.";
			Texts.serverLabel = "Server: ";
			Texts.notYet = "Not yet";
			Texts.askName = "What is your name?";
			Texts.askServer = "Select Server";
			Texts.loggingIn = "Logging In";
			Texts.loadingData = "Download data now";
			Texts.continueNewGame = "Continue/New Game";
			Texts.characterPrefix = "Character";
			Texts.notRegisteredWarning = "To avoid losing your stuff, please register now.";
			Texts.creatingCharacter = "Creating character.";
			Texts.connect = "Connect";
			Texts.reconnectNeeded = "Please try again.";
			Texts.forgotPassword = "Forgot Password";
			Texts.enterEmailPhone = "Enter Email/Phone";
			Texts.cancel = "End";
			Texts.welcomeNewPlayer = "Welcome soldier. Set up your profile.";
			Texts.menuTabs = new String[]{"EQUIPMENT", "INVENTORY", "SHOP", "UPGRADE", "ENHANCE", "REMOVE", "SCRAP", "SHOP", "CAR", "", "STORAGE"};
			Texts.transfer = "Move";
			Texts.ammo = "Ammo";
			Texts.rounds = "Count";
			Texts.gun = "Gun";
			Texts.putAway = "Move";
			Texts.putInStorage = "Move to storage";
			Texts.useLabel = "Use";
			Texts.scrap = "Scrap";
			Texts.up = "Up";
			Texts.fastUpgrade = "Fast Upgrade";
			Texts.buyPrompt = "Buy what?";
			Texts.quantity = "Number";
			Texts.permanent = "Forever";
			Texts.rent = "Rent";
			Texts.chanceText = "You have a 1 in 4 chance here:";
			Texts.buyHere = "You can buy items here";
			Texts.putInChestPrompt = "Move to storage?";
			Texts.takeOutPrompt = "Remove from storage?";
			Texts.deletePrompt = "Delete item?";
			Texts.scrapPrompt = "Scrap item?";
			Texts.usePrompt = "Use item?";
			Texts.moveToChestPrompt = "Move to inventory?";
			Texts.upgradePrompt = "Upgrade?";
			Texts.categoryNames = new String[]{"CLOTHES", "GUN", "ITEM", "CLAN", "FASHION", "HAIR"};
			Texts.buySuccess = "Purchase successful";
			Texts.team = "Team";
			Texts.missionUpper = "MISSION";
			Texts.loading = "Downloading";
			Texts.difficultyNames = new String[]{"Easy", "Hard", "Elite", "Insane"};
			Texts.request = "Request";
			Texts.loginLabel = "Login";
			Texts.firstStatLabel = "Score";
			Texts.secondStatLabel = "Rank";
			Texts.fromPrefix = "From";
			Texts.claimLabel = "Claim";
			Texts.progressLabel = "Progress:";
			Texts.levelLabel = "Level";
			Texts.priceLabel = "Price:";
			Texts.spotSuffix = "units";
			Texts.textPrice = "Price";
			Texts.textPlus = "+";
			Texts.textAction = "Use";
			Texts.textTakeOff = "Take off";
			Texts.textSell = "Sell";
			Texts.textLocked = "Locked";
			Texts.textTakeOut = "Take out";
			Texts.textRate = "Rate";
			Texts.textMaterials = "Materials";
			Texts.textExpires = "Expires";
			Texts.textOwnerLabel = "Owner";
			Texts.textDash = "-";
			Texts.textConfirmSell = "Sell it?";
			Texts.textNoSpace = "Inventory is full.";
			Texts.textAccept = "Accept";
			Texts.textEquip = "Equip";
			Texts.textConfirmTakeOff = "Take it off?";
			Texts.textConfirmEquip = "Equip it?";
			Texts.textConfirmUse = "Use it?";
			Texts.actionDoneMessage = "Done";
			Texts.presenceNotice = "is here";
			Texts.valuePrefix = "Value: ";
			Texts.spotTypeNames = new String[]{"Mobs", "Items", "Exp", "Gold"};
		}
		// The box painter and the Texts strings are set up before Startup.loadAssets runs, so
		// asset loading can use both.
		boxPainter = new BoxPainter();
		Startup.loadAssets();
		// lowMemory is set only when the reported heap is 2048 KB or less. Otherwise it keeps
		// its default of false.
		long totalMemoryKb = Runtime.getRuntime().totalMemory() / 1024L;
		if (totalMemoryKb <= 2048L) {
			lowMemory = true;
		}
	}

	/**
	 * Builds the resource path by plain concatenation of "/x", the current scale and the name, so
	 * scale 2 and "btn.png" give "/x2btn.png". It returns null when the image cannot be read and
	 * logs the path it tried.
	 */
	public static Image loadImage(String name) {
		String path = "/x" + ScaledGraphics.scale + name;

		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (IOException e) {
		}
		if (image == null) {
			Logger.log("aaaaa: " + path);
		}
		return image;
	}

	/**
	 * Same lookup as loadImage, but a missing image returns null without logging.
	 */
	public static Image loadImageQuiet(String name) {
		String path = "/x" + ScaledGraphics.scale + name;

		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (IOException e) {
		}
		return image;
	}

	/**
	 * Same as loadImageQuiet: a missing image returns null without logging.
	 */
	public static Image loadImageSilent(String name) {
		String path = "/x" + ScaledGraphics.scale + name;

		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (IOException e) {
		}
		return image;
	}

	/**
	 * The client info packet is sent right after the connect call, so the server receives it first
	 * on the new connection.
	 */
	public static void connectTo(String host, int port) {
		Logger.log("connect: " + host);
		NetworkFactory.getInstance().connect(host, port);
		PacketSender.getInstance().sendClientInfo();
	}

	/**
	 * Removes any translation left on the graphics and restores a full-screen clip, so later
	 * drawing uses screen coordinates.
	 */
	public static void centerCamera(ScaledGraphics g) {
		g.translate(-g.getOffsetX(), -g.getOffsetY());
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Recomputes the same metrics the constructor sets, for use after the canvas changes size.
	 */
	public final void refreshSize() {
		screenWidth = getCanvasWidth();
		screenHeight = getCanvasHeight();
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
	}

	/**
	 * Runs this canvas's run method on a new thread.
	 */
	public final void startThread() {
		new Thread(this).start();
	}

	/**
	 * Network dispatch comes first, so messages received since the last frame are applied before
	 * any screen updates or draws.
	 */
	public final void updateFrame() {
		NetworkFactory.getInstance().dispatch();
		long now = System.currentTimeMillis();
		// pulseA is true for one frame about every 780 ms. The frame after it fires, the !pulseA
		// test fails and the flag drops back to false. With the last pulse at 1000, a frame at
		// 1780 fires it and the next frame clears it. pulseB below works the same way on a 7800 ms
		// period.
		if (now - lastPulseATime >= 780L & !pulseA) {
			lastPulseATime = now;
			pulseA = true;
		} else {
			pulseA = false;
		}
		if (now - lastPulseBTime >= 7800L & !pulseB) {
			lastPulseBTime = now;
			pulseB = true;
		} else {
			pulseB = false;
		}
		// Counts down one per frame and stops at zero.
		if (cooldownTicks > 0) {
			cooldownTicks--;
		}
		// The idle test runs once frameTicks passes 10000, and then the counter restarts.
		// lastInputTime is refreshed by key presses and pointer presses.
		frameTicks++;
		if (frameTicks > 10000) {
			// quit when left idle on the login menu
			if (System.currentTimeMillis() - lastInputTime > 20000L && currentScreen == LoginMenu.getInstance()) {
				GameMidlet.instance.notifyDestroyed();
			}
			frameTicks = 0;
		}
		// Drops the connection and returns to the start menu with a no-connection toast. The flag
		// is cleared so this runs once per request.
		if (returnToMenuPending) {
			addToast(Texts.noConnection);
			NetworkFactory.getInstance().disconnect();
			returnToMenuPending = false;
			LoginMenu.getInstance().showStartMenu();
		}
		// Tears down the session: the connection, the shop lists, the input dialog text, the
		// tutorial, the image cache flag and the list selection are all reset before the login
		// menu reloads its images and shows the start menu with a lost-connection toast.
		if (disconnectPending) {
			if (currentScreen == BuddyListScreen.s_instance) {
				BuddyListScreen.getInstance().onResume();
			}
			MapScreen.selectedSubIndex = 0;
			LoginMenu.getInstance().wait = false;
			ShopScreen.getInstance().resetLists();
			NetworkFactory.getInstance().disconnect();
			disconnectPending = false;
			ShopScreen.instance = null;
			InputDialog inputDialog = InputDialog.getInstance();
			inputDialog.input.setText("");
			inputDialog.visible = false;
			WorldScreen.getInstance().resetTutorial();
			ImageCache.ready = false;
			// -1 marks "nothing selected" for the target, selection and hover indices, and the
			// page goes back to the first page.
			SelectionState.targetIndex = -1;
			SelectionState.selectedIndex = -1;
			SelectionState.hoverIndex = -1;
			SelectionState.pageIndex = 0;
			LoginMenu.getInstance().loadImages();
			LoginMenu.getInstance().onEnter(false);
			// The transition is cleared so the login menu shows immediately instead of finishing
			// an old transition.
			transitionScreen = null;
			LoginMenu.getInstance().showStartMenu();
			addToast(Texts.lostConnection);
		}
		// Layers are updated only while a transition is absent, but they still tick during it. A
		// popup takes the place of graphicsBuffer, which starts out as a fresh GameScene rather
		// than null.
		if (currentScreen != null) {
			if (popupScreen != null) {
				if (transitionScreen == null) {
					popupScreen.update();
				}
				// update can clear popupScreen, so it is checked again before tick. The same
				// pattern repeats for each layer below.
				if (popupScreen != null) {
					popupScreen.tick();
				}
			} else if (graphicsBuffer != null) {
				if (transitionScreen == null) {
					graphicsBuffer.update();
				}
				if (graphicsBuffer != null) {
					graphicsBuffer.tick();
				}
			}
			if (overlayScreen != null) {
				if (transitionScreen == null) {
					overlayScreen.update();
				}
				if (overlayScreen != null) {
					overlayScreen.tick();
				}
			}
			if (dialogScreen != null) {
				if (transitionScreen == null) {
					dialogScreen.update();
				}
				if (dialogScreen != null) {
					dialogScreen.tick();
				}
			}
			// The current screen only updates when nothing sits above it. While graphicsBuffer
			// still holds its initial GameScene, this condition is false.
			if (dialogScreen == null && graphicsBuffer == null && popupScreen == null && !InputDialog.getInstance().visible && transitionScreen == null) {
				currentScreen.update();
			}
			// tick runs on every frame, even when update is skipped because a layer covers the
			// screen.
			currentScreen.tick();
			if (InputDialog.getInstance().visible) {
				InputDialog.getInstance().update();
			}
			if (InputDialog.getInstance().visible) {
				InputDialog.getInstance().tick();
			}
			// A target of 0 means no toast is showing, so the next queued message is taken. When
			// the queue is empty, toastLines and toastDuration are cleared.
			if (toastTargetY == 0) {
				if (toastQueue.size() == 0) {
					toastLines = null;
					toastDuration = 0L;
				} else {
					ToastMessage toast = (ToastMessage) toastQueue.elementAt(0);
					toastKind = toast.kind;
					String[] lines = Fonts.regular.wrap(toast.text, toastWidth - 20);
					toastQueue.removeElementAt(0);
					// Each wrapped line is counted at twice the font height, plus one. Two lines
					// at height 12 give 2*12*2+1 = 49.
					toastHeight = (Fonts.regular.getHeight() * lines.length << 1) + 1;
					// an identical message already on screen is not slid in again
					boolean sameLines = true;
					if (toastLines != null && lines.length == toastLines.length) {
						for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
							if (!lines[lineIndex].equals(toastLines[lineIndex])) {
								sameLines = false;
								break;
							}
						}
					} else {
						sameLines = false;
					}
					toastLines = lines;
					// The duration is set again from the wrapped line count: one line shows for
					// 2000 ms and three lines for 5000 ms.
					toastDuration = 2000 + (toastLines.length - 1) * 1500;
					if (!sameLines) {
						toastY = 0;
						toastTargetY = Layer.bottomMargin + 7;
					}
				}
			}
			// Halves the gap to the target each frame and snaps once it is 2 or less. Toward a
			// target of 7, the positions go 0, 3, 5, then 7. toastStartTime is refreshed while the
			// toast moves, so the duration counts from when it settles.
			if (Geometry.abs(toastY - toastTargetY) > 2) {
				toastY += (toastTargetY - toastY) / 2;
				toastStartTime = System.currentTimeMillis();
			} else {
				toastY = toastTargetY;
				if (System.currentTimeMillis() - toastStartTime > toastDuration) {
					toastTargetY = 0;
				}
			}
			// Wipes the per-frame press flags after every layer has had a chance to read them this
			// frame.
			clearKeyFlags();
		}
		// The transition updates even when currentScreen is null.
		if (transitionScreen != null) {
			transitionScreen.update();
		}
	}

	/**
	 * Any key press counts as input for the idle quit check in updateFrame.
	 */
	protected final void onKeyPressed(int keyCode) {
		lastInputTime = System.currentTimeMillis();
		// Code 35 is not forwarded on press. onKeyReleased forwards it only after a short press.
		if (keyCode != 35) {
			dispatchKey(keyCode);
		}
		// Each known code sets a slot in keyDownState, which stays set until release, and in
		// keyPressedNow. clearKeyFlags wipes keyPressedNow every frame, so it marks a press seen in the
		// current frame. Several codes share one slot.
		switch (keyCode) {
			case -7:
			case -22:
				keyDownState[13] = true;
				keyPressedNow[13] = true;
				break;
			case -6:
			case -21:
				keyDownState[12] = true;
				keyPressedNow[12] = true;
				break;
			case -4:
				keyDownState[6] = true;
				keyPressedNow[6] = true;
				break;
			case -3:
				keyDownState[4] = true;
				keyPressedNow[4] = true;
				break;
			case -2:
			case -39:
				keyDownState[8] = true;
				keyPressedNow[8] = true;
				break;
			case -1:
			case -38:
				keyDownState[2] = true;
				keyPressedNow[2] = true;
				break;
			case 10:
			case -5:
				keyDownState[5] = true;
				keyPressedNow[5] = true;
				break;
			case 35:
				lastSoftKeyTime = System.currentTimeMillis();
				keyDownState[11] = true;
				keyPressedNow[11] = true;
				break;
			case 42:
				keyDownState[10] = true;
				keyPressedNow[10] = true;
				break;
			// Digit codes 48, 49, 51, 55 and 57 use slots 0, 1, 3, 7 and 9, matching the digit.
			// Code 42 uses slot 10 and code 35 uses slot 11.
			case 48:
				keyDownState[0] = true;
				keyPressedNow[0] = true;
				break;
			case 49:
				keyDownState[1] = true;
				keyPressedNow[1] = true;
				break;
			case 51:
				keyDownState[3] = true;
				keyPressedNow[3] = true;
				break;
			case 55:
				keyDownState[7] = true;
				keyPressedNow[7] = true;
				break;
			case 57:
				keyDownState[9] = true;
				keyPressedNow[9] = true;
				break;
			// Codes 97, 100, 115 and 119 ('a', 'd', 's', 'w') reuse slots 4, 6, 8 and 2, but only
			// on WorldScreen with no popup open.
			case 97:
				if (currentScreen == WorldScreen.getInstance() && popupScreen == null) {
					keyDownState[4] = true;
					keyPressedNow[4] = true;
				}
				break;
			case 100:
				if (currentScreen == WorldScreen.getInstance() && popupScreen == null) {
					keyDownState[6] = true;
					keyPressedNow[6] = true;
				}
				break;
			case 115:
				if (currentScreen == WorldScreen.getInstance() && popupScreen == null) {
					keyDownState[8] = true;
					keyPressedNow[8] = true;
				}
				break;
			case 119:
				if (currentScreen == WorldScreen.getInstance() && popupScreen == null) {
					keyDownState[2] = true;
					keyPressedNow[2] = true;
				}
		}
	}

	/**
	 * A key goes to one layer in this order: dialog, visible input dialog, popup, then current
	 * screen. The overlay also gets the key whenever DialogPanel.popup is set.
	 */
	private static void dispatchKey(int keyCode) {
		if (overlayScreen != null && DialogPanel.popup != null) {
			overlayScreen.onKey(keyCode);
		}
		if (dialogScreen != null) {
			dialogScreen.onKey(keyCode);
		} else if (InputDialog.getInstance().visible) {
			InputDialog dialog = InputDialog.getInstance();
			dialog.input.handleKey(keyCode);
			if (!dialog.input.getText().equals("")) {
				dialog.leftButton.label = Texts.delete;
			} else {
				dialog.leftButton.label = Texts.close;
			}
		} else if (popupScreen != null) {
			popupScreen.onKey(keyCode);
		} else {
			currentScreen.onKey(keyCode);
		}
	}

	/**
	 * Only some keys set keyReleasedNow. The direction slots 2, 4, 6 and 8, and slots 1 and 3,
	 * return after clearing keyDownState without marking a release.
	 */
	protected final void onKeyReleased(int keyCode) {
		switch (keyCode) {
			case -7:
			case -22:
				keyDownState[13] = false;
				keyReleasedNow[13] = true;
				break;
			case -6:
			case -21:
				keyDownState[12] = false;
				keyReleasedNow[12] = true;
				break;
			case -4:
				keyDownState[6] = false;
				return;
			case -3:
				keyDownState[4] = false;
				return;
			case -2:
			case -39:
				keyDownState[8] = false;
				return;
			case -1:
			case -38:
				keyDownState[2] = false;
				return;
			case 10:
			case -5:
				keyDownState[5] = false;
				keyReleasedNow[5] = true;
				break;
			case 35:
				// a short press is a normal key, a long press toggles the soft key mode
				if (System.currentTimeMillis() - lastSoftKeyTime < 500L) {
					dispatchKey(keyCode);
				} else if (SoftKeyMode.state == 0) {
					SoftKeyMode.state = 2;
				} else {
					SoftKeyMode.state = 0;
				}
				keyDownState[11] = false;
				keyReleasedNow[11] = true;
				break;
			case 42:
				keyDownState[10] = false;
				keyReleasedNow[10] = true;
				break;
			case 48:
				keyDownState[0] = false;
				keyReleasedNow[0] = true;
				break;
			case 49:
				keyDownState[1] = false;
				return;
			// Codes 50, 52, 54 and 56 have no slot on press, so their release does nothing.
			case 50:
				return;
			case 51:
				keyDownState[3] = false;
				return;
			case 52:
				return;
			case 54:
				return;
			case 55:
				keyDownState[7] = false;
				keyReleasedNow[7] = true;
				break;
			case 56:
				return;
			case 57:
				keyDownState[9] = false;
				keyReleasedNow[9] = true;
				break;
			// Releasing one of these letters clears both its held and its pressed flag, with no
			// screen check. A press and release within one frame can therefore cancel each other.
			case 97:
				keyDownState[4] = false;
				keyPressedNow[4] = false;
				return;
			case 100:
				keyDownState[6] = false;
				keyPressedNow[6] = false;
				return;
			case 115:
				keyDownState[8] = false;
				keyPressedNow[8] = false;
				return;
			case 119:
				keyDownState[2] = false;
				keyPressedNow[2] = false;
				return;
			default:
				return;
		}
	}

	/**
	 * A press resets the release flag and puts the press point, drag start and current position on
	 * the same coordinates. pointerDeltaX and pointerDeltaY measure from here.
	 */
	protected final void pointerPressed(int x, int y) {
		pointerReleasedNow[0] = false;
		pointerPressedNow[0] = true;
		pointerDownNow[0] = true;
		pointerActive[0] = true;
		lastInputTime = System.currentTimeMillis();
		pressX[0] = x;
		pressY[0] = y;
		dragStartX[0] = x;
		dragStartY[0] = y;
		pointerX[0] = x;
		pointerY[0] = y;
	}

	/**
	 * A release keeps pointerDownNow set. Only clearPointerFlags clears it, so the hit tests below
	 * still pass on the release frame.
	 */
	protected final void pointerReleasedAt(int x, int y) {
		pointerReleasedNow[0] = true;
		pointerX[0] = x;
		pointerY[0] = y;
	}

	/**
	 * pointerActive drops once the drag moves 10 pixels or more on either axis from the drag
	 * start. A press at (100,100) dragged to (105,112) stops counting as a tap.
	 */
	protected final void pointerDragged(int x, int y) {
		if (Geometry.abs(x - dragStartX[0]) >= 10 | Geometry.abs(y - dragStartY[0]) >= 10) {
			pointerActive[0] = false;
		}
		pointerX[0] = x;
		pointerY[0] = y;
		// dragEventCount cycles through 0 to 3 on drag events.
		dragEventCount++;
		if (dragEventCount > 3) {
			dragEventCount = 0;
		}
	}

	/**
	 * Reports a hit only while the pointer is down or has just been released, using inclusive
	 * edges like isPointerOver.
	 */
	public static boolean isPointerInRect(int x, int y, int width, int height) {
		if (!pointerDownNow[0] & !pointerReleasedNow[0]) {
			return false;
		}
		if (pointerX[0] >= x & pointerX[0] <= x + width & pointerY[0] >= y & pointerY[0] <= y + height) {
			return true;
		}
		return false;
	}

	/**
	 * Runs at the end of each frame that has a current screen. It clears the 14 press slots and
	 * the pointer release flag, but leaves held keys and released keys alone.
	 */
	public static void clearKeyFlags() {
		for (int i = 0; i < 14; i++) {
			keyPressedNow[i] = false;
		}
		pointerReleasedNow[0] = false;
	}

	/**
	 * The release flags are not wiped by the frame loop, so they stay set until this is called.
	 */
	public static void clearReleasedKeys() {
		for (int i = 0; i < 14; i++) {
			keyReleasedNow[i] = false;
		}
	}

	/**
	 * Clears every held key, for example to stop movement that would otherwise continue after a
	 * screen change.
	 */
	public static void clearHeldKeys() {
		for (int i = 0; i < 14; i++) {
			keyDownState[i] = false;
		}
	}

	/**
	 * Layers are drawn only with no transition, or while its bar is narrower than half the height
	 * plus one. At height 320, barHeight must be below 161. The transition is drawn over them.
	 */
	protected final void paint(Graphics graphics) {
		int width = screenWidth;
		int height = screenHeight;
		scaledGraphics.graphics = graphics;
		centerCamera(scaledGraphics);
		if (transitionScreen == null || transitionScreen.barHeight < height / 2 + 1) {
			// The scene underneath is skipped while the shop is the dialog screen.
			if (currentScreen != null && (dialogScreen == null || dialogScreen != ShopScreen.instance)) {
				currentScreen.renderScene(scaledGraphics);
				scaledGraphics.setClip(0, 0, width, height);
			}
			// renderScene may leave a translation in place, so it is undone before the overlay
			// layers draw in screen coordinates.
			scaledGraphics.translate(-scaledGraphics.getOffsetX(), -scaledGraphics.getOffsetY());
			scaledGraphics.setClip(0, 0, width, height);
			if (dialogScreen != null) {
				dialogScreen.render(scaledGraphics);
			}
			// The popup is drawn instead of graphicsBuffer, the same choice updateFrame makes.
			if (popupScreen != null && System.currentTimeMillis() > 400L) {
				popupScreen.render(scaledGraphics);
			} else if (graphicsBuffer != null) {
				graphicsBuffer.render(scaledGraphics);
			}
			if (overlayScreen != null) {
				overlayScreen.render(scaledGraphics);
			}
			if (InputDialog.getInstance().visible) {
				InputDialog.getInstance().render(scaledGraphics);
			}
			// A toast is drawn only after it has slid more than 2 pixels down. The box is centered
			// horizontally and is 150 pixels wide, as set by the addToast methods.
			if (toastLines != null && toastY > 2) {
				centerCamera(scaledGraphics);
				int boxX = (width - toastWidth) / 2;
				int boxHeight = toastHeight + 1;
				BoxPainter.drawBox(boxX, toastY, toastWidth, boxHeight, scaledGraphics);
				for (int line = 0; line < toastLines.length; line++) {
					if (toastKind == 0) {
						// Lines are stacked around the vertical middle of the box. With toastY 7,
						// toastHeight 49, two lines and font height 12, the first line starts at
						// 7+24-12 = 19 and the second at 31. Kinds 1 and 2 use the bold font, kind
						// 3 the title font, and any other kind draws no text.
						Fonts.regular.drawString(scaledGraphics, toastLines[line], (width - toastWidth) / 2 + toastWidth / 2, toastY + toastHeight / 2 - toastLines.length * Fonts.regular.getHeight() / 2 + line * Fonts.regular.getHeight(), 2);
					} else if (toastKind == 1) {
						Fonts.boldFont.drawString(scaledGraphics, toastLines[line], (width - toastWidth) / 2 + toastWidth / 2, toastY + toastHeight / 2 - toastLines.length * Fonts.regular.getHeight() / 2 + line * Fonts.regular.getHeight(), 2);
					} else if (toastKind == 2) {
						Fonts.boldFont.drawString(scaledGraphics, toastLines[line], (width - toastWidth) / 2 + toastWidth / 2, toastY + toastHeight / 2 - toastLines.length * Fonts.regular.getHeight() / 2 + line * Fonts.regular.getHeight(), 2);
					} else if (toastKind == 3) {
						Fonts.titleFont.drawString(scaledGraphics, toastLines[line], (width - toastWidth) / 2 + toastWidth / 2, toastY + toastHeight / 2 - toastLines.length * Fonts.regular.getHeight() / 2 + line * Fonts.regular.getHeight(), 2);
					}
				}
			}
		}
		// The transition is drawn after the layers, so it covers them.
		if (transitionScreen != null) {
			transitionScreen.render(scaledGraphics);
		}
		// Chat lines are drawn last, in screen coordinates from y 30 downward, so they stay above
		// the transition.
		centerCamera(scaledGraphics);
		for (int i = 0; i < chatLines.size(); i++) {
			String line = (String) chatLines.elementAt(i);
			Fonts.chatFont.drawString(scaledGraphics, line, 5, 30 + i * Fonts.chatFont.getHeight(), 0);
		}
	}

	/**
	 * Resets every pointer flag, including pointerDownNow, which a release leaves set.
	 */
	public static void clearPointerFlags() {
		pointerActive[0] = false;
		pointerDownNow[0] = false;
		pointerPressedNow[0] = false;
		pointerReleasedNow[0] = false;
	}

	/**
	 * Size changes are not handled here. refreshSize re-reads the size when it is called.
	 */
	protected final void sizeChanged(int width, int height) {
	}

	/**
	 * Accepts points up to 10 pixels beyond the left and right edges of the camera and 30 pixels
	 * below it, but none above it. With cameraX 100 and width 240, x from 90 to 350 passes.
	 */
	public static boolean isInsideView(int x, int y) {
		if (x < WorldScreen.cameraX - 10) {
			return false;
		}
		if (x > WorldScreen.cameraX + screenWidth + 10) {
			return false;
		}
		if (y < WorldScreen.cameraY) {
			return false;
		}
		if (y > WorldScreen.cameraY + screenHeight + 30) {
			return false;
		}
		return true;
	}

	/**
	 * The horizontal margin is half the object width instead of a fixed 10. With width 40, cameraX
	 * 100 and screen width 240, x from 80 to 360 passes. The vertical limits match isInsideView.
	 */
	public static boolean isInsideViewWide(int x, int y, int width) {
		if (x + width / 2 < WorldScreen.cameraX) {
			return false;
		}
		if (x > WorldScreen.cameraX + screenWidth + width / 2) {
			return false;
		}
		if (y < WorldScreen.cameraY) {
			return false;
		}
		if (y > WorldScreen.cameraY + screenHeight + 30) {
			return false;
		}
		return true;
	}

	/**
	 * Performs the same test as isPointerInRect.
	 */
	public static boolean isPointerInRectAlt(int x, int y, int width, int height) {
		if (!pointerDownNow[0] & !pointerReleasedNow[0]) {
			return false;
		}
		if (pointerX[0] >= x & pointerX[0] <= x + width & pointerY[0] >= y & pointerY[0] <= y + height) {
			return true;
		}
		return false;
	}

	/**
	 * 8882 closes the popup, 8884 does nothing, 8885 quits, and 8886 deactivates the click state,
	 * closes the popup and sends the exit packet. Other ids are ignored.
	 */
	public final void onCommand(int commandId) {
		switch (commandId) {
			case 8882:
				popupScreen = null;
				return;
			case 8884:
				return;
			case 8885:
				GameMidlet.instance.notifyDestroyed();
				return;
			case 8886:
				clickState.active = false;
				popupScreen = null;
				PacketSender.getInstance().sendExit();
				return;
			default:
		}
	}

	/**
	 * Messages are only queued here. updateFrame wraps each one to 130 pixels (toastWidth minus
	 * 20) when it takes it from the queue.
	 */
	public static void addToast(String text) {
		toastWidth = 150;
		toastDuration = 2000L;
		ToastMessage toast = new ToastMessage();
		toast.text = text;
		toastQueue.addElement(toast);
	}

	public static void addToastKind(String text, byte kind) {
		toastWidth = 150;
		toastDuration = 2000L;
		ToastMessage toast = new ToastMessage();
		toast.text = text;
		toast.kind = kind;
		toastQueue.addElement(toast);
	}

	/**
	 * The duration passed here is replaced by the line-count duration when updateFrame takes the
	 * message from the queue.
	 */
	public static void addToastDuration(String text, int duration) {
		toastWidth = 150;
		toastDuration = duration;
		ToastMessage toast = new ToastMessage();
		toast.text = text;
		toastQueue.addElement(toast);
	}

	/**
	 * Breaks the total into days, hours, minutes and seconds. Once there is a day, zero hours and
	 * minutes show as "00h" and "00'". 90061 gives "1", the day word, a line break, then "1h1'1".
	 * 3605 gives "1h5", and 45 gives "45". Seconds are not padded.
	 */
	public static String formatDuration(int totalSeconds) {
		int days = totalSeconds / 86400;
		int hours = (totalSeconds - days * 24 * 3600) / 3600;
		int minutes = (totalSeconds - days * 24 * 3600 - hours * 3600) / 60;
		int seconds = totalSeconds % 60;
		String result = "";
		if (days > 0) {
			result = result + days + Texts.day + " \n";
		}
		if (hours > 0) {
			result = result + hours + "h";
		} else if (days > 0) {
			result = result + "00h";
		}
		if (minutes > 0) {
			result = result + minutes + "'";
		} else if (days > 0) {
			result = result + "00'";
		}
		result = result + seconds;
		return result;
	}

	public static void collectGarbage() {
		Runtime.getRuntime().gc();
	}

	public static String getPlatform() {
		// Returns the platform system property, which the device may leave unset.
		return System.getProperty("microedition.platform");
	}

	public static String getVersion() {
		return "0.2.7";
	}

	/**
	 * The app quits only after platformRequest returns normally. If the connection is not found,
	 * it keeps running.
	 */
	public static void openUrl(String url) {
		try {
			GameMidlet.instance.platformRequest(url);
			GameMidlet.instance.notifyDestroyed();
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void exitApp() {
		GameMidlet.instance.notifyDestroyed();
	}

	/**
	 * Pointer data lives in one-element arrays, slot 0, with one slot per pointer. pressX and
	 * pressY record where the current press began.
	 */
	private static int[] pressX = new int[1];
	private static int[] pressY = new int[1];
	/**
	 * Drag origin, set on press. pointerDeltaX, pointerDeltaY and the 10-pixel tap test measure
	 * from here.
	 */
	public static int[] dragStartX = new int[1];
	public static int[] dragStartY = new int[1];
	/**
	 * Frame counter that drives the idle quit check. It resets after passing 10000.
	 */
	public static int frameTicks;
	private static int cooldownTicks;
	private static boolean pulseA;
	private static boolean pulseB;
	private static long lastPulseATime;
	private static long lastPulseBTime;
	public static byte stateNone;
	public static byte stateLobby;
	public static byte stateGame;
	public static byte stateSettings;
	public static byte stateDefault;
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;
	public static GameScene currentScreen;
	/**
	 * Starts out non-null, so from the first frame it acts as a layer above currentScreen.
	 */
	public static GameScene graphicsBuffer = new GameScene();
	public static GameScene overlayScreen;
	public static Popup popupScreen;
	private static ClickState clickState;
	public static BaseScreen dialogScreen;
	public static BoxPainter boxPainter;
	private static int dragEventCount;
	/**
	 * Wraps the platform Graphics. paint assigns the current Graphics to it at the start of every
	 * draw.
	 */
	private ScaledGraphics scaledGraphics = new ScaledGraphics();
	public static ScreenTransition transitionScreen;
	public static byte modeOff;
	private static byte modeOn;
	public static byte mode;
	public static boolean lowMemory;
	public static byte languageEnglish;
	public static byte languageVietnamese;
	public static byte language;
	private static long lastInputTime;
	/**
	 * When code 35 was pressed. Its release compares against this to tell a short press from a
	 * long one.
	 */
	private long lastSoftKeyTime;
	public static int messageCount;
	public static int storageCount;
	public static int clanCount;
	public static int memberCount;
	public static int ammoCount;
	public static int spareCount;
	public static int scoreValue;
	public static int timerValue;
	public static int rankValue;
	public static int levelValue;
	public static int itemValue;
	public static int cashValue;
	private static EntryList chatLines;
	private static boolean[] pointerPressedNow;
	/**
	 * toastY is the current slide position and toastTargetY is where the toast is heading, with 0
	 * meaning hidden. toastHeight comes from the wrapped line count.
	 */
	private static int toastY;
	private static int toastTargetY;
	private static int toastWidth;
	private static int toastHeight;
	public static EntryList toastQueue;
	public static String[] toastLines;
	private static byte toastKind;
	public static long toastDuration;
	private static long toastStartTime;

	static {
		// language starts as 1, which is languageVietnamese, and mode starts as 1, which is
		// modeOn.
		stateNone = 0;
		stateLobby = 1;
		stateGame = 2;
		stateSettings = 4;
		stateDefault = 0;
		dragEventCount = 0;
		modeOff = 0;
		modeOn = 1;
		mode = 1;
		languageEnglish = 0;
		languageVietnamese = 1;
		language = 1;
		lastInputTime = 0L;
		chatLines = new EntryList();

		pointerPressedNow = new boolean[1];
		toastQueue = new EntryList();
	}

	/**
	 * 14 input slots, indexed as in onKeyPressed. Pressed flags last one frame, released flags
	 * last until clearReleasedKeys, and held flags last until the key is released.
	 */
	public static boolean[] keyPressedNow = new boolean[14];
	public static boolean[] keyReleasedNow = new boolean[14];
	public static boolean[] keyDownState = new boolean[14];
	public static boolean pointerSupported = false;
	public static boolean largeScreen;
	public static GameCanvas instance;
	public static boolean[] pointerDownNow = new boolean[1];
	public static boolean[] pointerActive = new boolean[1];
	public static boolean[] pointerReleasedNow = new boolean[1];
	public static int[] pointerX = new int[1];
	public static int[] pointerY = new int[1];
	/**
	 * Requests that updateFrame handles on its next frame and then clears: returnToMenuPending
	 * shows the start menu, and disconnectPending resets the whole session.
	 */
	public static boolean returnToMenuPending;
	public static boolean disconnectPending;
}
