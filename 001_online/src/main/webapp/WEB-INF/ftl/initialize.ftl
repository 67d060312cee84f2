<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="初始化管理员">
<@l.netonex/>
<p>1. <a href="/random/number" target="_blank">取随机数</a>，用管理员证书签名它。</p>
<p>2. 提交签名（Base64）与证书（Base64），答复 1 为成功，-1 为失败；然后 <a href="/mgr/login">证书登录</a>。</p>
<form method="post" action="/initialize">
<input type="hidden" name="openid" value="">
<p>签名<br><textarea name="signature" rows="3" cols="80"></textarea></p>
<p>证书<br><textarea name="certValue" rows="8" cols="80"></textarea></p>
<button>提交</button></form>
</@l.page>
