/* Article page script: shows articleJson (articleJson.js) and swaps in local pictures (fileMapping.js). */
var fontSize = 16;
function esc(s) {
	return String(s == null ? "" : s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;");
}
function render() {
	if (typeof articleJson == "undefined") {
		document.getElementById("title").innerHTML = "";
		document.getElementById("content").innerHTML = "<p>稿件正在加载……</p>";
		return;
	}
	var a = articleJson;
	document.getElementById("title").innerHTML = esc(a.title);
	document.getElementById("info").innerHTML = esc(a.source) + " " + esc(a.publishtime);
	var html = "";
	var images = a.images || [];
	for (var i = 0; i < images.length; i++) {
		/* images are links containing "image": the app opens the big picture for them */
		html += "<p class='pic'><a href='image://" + images[i].url + "'><img src='" + images[i].url
			+ "' data-remote='" + images[i].url + "'/></a><br/>" + esc(images[i].title) + "</p>";
	}
	if (a.videoUrl) {
		html += "<p><a href='" + a.videoUrl + "'>播放视频</a></p>";
	}
	if (a.articleType == "64") {
		/* an activity: the app opens the sign-up screen for this link */
		html += "<p><a href='join://" + a.fileId + "'>我要报名</a></p>";
	}
	document.getElementById("content").innerHTML = html + (a.content || "");
}
/* font size step from the app: the zoom-in (放大) button sends changeFontSize('-5'), zoom-out (缩小) '5' */
function changeFontSize(step) {
	fontSize = Math.max(10, Math.min(40, fontSize - parseInt(step, 10)));
	document.getElementById("content").style.fontSize = fontSize + "px";
}
/* loadImg(remote, local) swaps one picture; loadImg() swaps all pictures listed in fileMapping */
function loadImg(remote, local) {
	var imgs = document.getElementsByTagName("img");
	for (var i = 0; i < imgs.length; i++) {
		var r = imgs[i].getAttribute("data-remote");
		if (remote != null) {
			if (r == remote) imgs[i].src = local;
		} else if (typeof fileMapping != "undefined") {
			for (var j = 0; j < fileMapping.length; j++) {
				if (fileMapping[j].url == r) imgs[i].src = fileMapping[j].localPath_Thumbnail;
			}
		}
	}
}
